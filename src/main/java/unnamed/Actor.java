package unnamed;

/**
 * The base of everything that moves in a battle.
 */
public abstract class Actor {

    /** The battle the actor belongs to. */
    Battle battle;

    /** -1 while the actor is inactive. */
    int index;

    int posX;
    int posY;
    int velX;
    int velY;
    int gravity;
    int type;
    int mode;
    int frame;

    /**
     * Instantiates a new actor.
     */
    public Actor(Battle battle) {
        this.battle = battle;
    }

    /**
     * Tells whether the actor is in use; Battle.findFreeSlot asks it.
     */
    boolean isActive() {
        // Pools reuse actors: index -1 marks a free slot, and any other value marks one in use.
        return index != -1;
    }
}
