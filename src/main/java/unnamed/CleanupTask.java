/*
 * Runs a background job chosen by the static command: command 4 starts the level at the canvas's
 * selected index, loads the game images and requests garbage collection, then clears the static
 * running flag.
 */
package unnamed;

public final class CleanupTask implements Runnable {   
    public static int command;

    public static boolean running;
    
    private TowerDefenseCanvas game;
    
    public CleanupTask(TowerDefenseCanvas game){
        this.game = game;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        try {
            switch (command) {
                case 4:
                    TowerDefenseCanvas.battle.startLevel(game.selectedIndex);
                    game.loadGameImages();
                    System.gc();
                    break;
            }

            running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
