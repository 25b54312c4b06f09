/*
 * Starts a map script, bound to an NPC, once the hero shown by a PlayScreen meets the condition
 * for the event's type. trigger picks the condition by type. Type 1 runs at once. Types 0 and 4
 * run when the hero stands inside rect. Type 2 runs when the hero touches a visible other NPC and
 * presses fire. Type 3 runs when the hero faces rect's tile and presses fire. Types 1 and 4 then
 * remove themselves from the map's triggers, so they run once.
 */
package unnamed;

public final class GameEvent {
    public int type;
    public Rect rect;
    public String script;
    private Character npc;
    private boolean parallel;

    public final String toString() {
        return new StringBuffer().append("event[script=").append(this.script).append(" npc=").append(this.npc.id).append(" rect=").append(this.rect).append(" stype=").append(this.type).append("]").toString();
    }

    public GameEvent(final boolean active, final Character npc) {
        this.npc = npc;
    }

    public final boolean trigger(final PlayScreen screen) {
        final Character player = screen.currentHero();
        final TileMap world = screen.world;
        if (this.type == 1) {
            // Type 1 needs no condition, and it returns false even though its script started.
            ScriptEngine.startScript(ScriptEngine.loadScript(this.script, this.npc, this.parallel));
            this.removeFrom(world);
        }
        else if (this.type == 0 && player.tileChanged) {
            if (this.rect.contains(player.posX, player.posY)) {
                ScriptEngine.startScript(ScriptEngine.loadScript(this.script, this.npc, this.parallel));
                return true;
            }
        }
        else if (this.type == 4) {
            if (this.rect.contains(player.posX, player.posY)) {
                ScriptEngine.startScript(ScriptEngine.loadScript(this.script, this.npc, this.parallel));
                this.removeFrom(world);
                return true;
            }
        }
        else if (this.type == 2) {
            // A hidden NPC, or one that is the hero, never fires.
            if (!this.npc.isVisible() || player.equals(this.npc)) {
                return false;
            }
            // Turns the NPC to face the player before its script starts; this fires only on the
            // fire key.
            if (player.isTouching(this.npc) && GameData.isFireKey()) {
                this.npc.setDirection(player.getOpposite());
                ScriptEngine.startScript(ScriptEngine.loadScript(this.script, this.npc, this.parallel));
                return true;
            }
        }
        else if (this.type == 3 && player.faces(this.rect.x / TileMap.tileSize, this.rect.y / TileMap.tileSize) && GameData.isFireKey()) {
            ScriptEngine.startScript(ScriptEngine.loadScript(this.script, this.npc, this.parallel));
            return true;
        }
        return false;
    }

    /**
     * Takes this event out of the map's trigger list so that it cannot fire again.
     */
    private synchronized void removeFrom(final TileMap tileMap) {
        tileMap.triggers.removeElement(this);
    }

    public final void setParallel(final boolean parallel) {
        this.parallel = parallel;
    }
}
