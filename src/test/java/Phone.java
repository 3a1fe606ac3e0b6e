import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs Go in MicroEmulator's headless phone with an in-memory record store, and
 * reaches the screens as a player would (keys by game action, item commands by name).
 */
final class Phone {
    private Phone() {
    }

    /** A new phone with empty record stores, and Go started on it. */
    static Go start() {
        if (MIDletBridge.getCurrentMIDlet() instanceof Go) {
            // The last test's game is destroyed when the next starts; it must not save into the new phone.
            ((Go) MIDletBridge.getCurrentMIDlet()).app.exiting = true;
        }
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Go"});
        return (Go) MIDletBridge.getCurrentMIDlet();
    }

    /** Go started again on the same phone, so the record stores are those the last run left. */
    static Go restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return (Go) MIDletBridge.getCurrentMIDlet();
    }

    /** The bindings a player would choose: up, down, right, left, fire, then GAME_A as back and GAME_B as bait. */
    static final int[] KEYS = {Canvas.UP, Canvas.DOWN, Canvas.RIGHT, Canvas.LEFT, Canvas.FIRE, Canvas.GAME_A, Canvas.GAME_B};

    /** Go restarted for a player past the first run: a name and seven key bindings saved, the menu showing. */
    static Go player() {
        Go first = start();
        first.app.playerName = "Иван";
        System.arraycopy(KEYS, 0, first.app.keyBindings, 0, KEYS.length);
        first.app.saveAll();
        stop(first);
        Go go = restart();
        go.app.showingPlayerInfo = false;
        return go;
    }

    /** Stops the game's timers so a finished test leaves nothing running. */
    static void stop(Go go) {
        if (go != null && go.app != null) {
            go.app.clockTimer.cancel();
            go.app.tickTimer.cancel();
        }
    }

    /** The screen shown once the phone's event queue has handled every change asked so far. */
    static Displayable current(Go go) {
        final boolean[] done = {false};
        Display.getDisplay(go).callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        await(new Condition() {
            public boolean met() {
                return done[0];
            }
        });
        return Display.getDisplay(go).getCurrent();
    }

    /** Presses and releases the key that the bindings give to the action (0 up ... 6 bait). */
    static void key(Go go, int action) {
        keyCode(go, ((Canvas) current(go)).getKeyCode(go.app.keyBindings[action]));
    }

    /** Presses and releases the action's key a number of times. */
    static void keys(Go go, int action, int times) {
        for (int i = 0; i < times; i++) {
            key(go, action);
        }
    }

    /** Presses and releases a key by its MIDP game action. */
    static void gameKey(Go go, int gameAction) {
        keyCode(go, ((Canvas) current(go)).getKeyCode(gameAction));
    }

    static void keyCode(Go go, int keyCode) {
        Canvas canvas = (Canvas) current(go);
        call(canvas, "keyPressed", keyCode);
        call(canvas, "keyReleased", keyCode);
    }

    private static void call(Canvas canvas, String name, int keyCode) {
        try {
            Method method = canvas.getClass().getMethod(name, int.class);
            method.invoke(canvas, keyCode);
        } catch (NoSuchMethodException e) {
            return; // the screen does not handle this event
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The texts one paint of the canvas draws, one a line (a paint may change the screen's own state).
     * The bare Graphics draws nothing else and reports each other call on System.err, kept quiet here.
     */
    static String shown(Canvas canvas) {
        final StringBuffer texts = new StringBuffer();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
        try {
            canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, new Graphics() {
                public void drawString(String text, int x, int y, int anchor) {
                    texts.append(text).append('\n');
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            System.setErr(err);
        }
        return texts.toString();
    }

    /** Runs the item command held in the screen object's field, as selecting its item would. */
    static void command(Object screen, String commandField) {
        try {
            Method action = screen.getClass().getMethod("commandAction", Command.class, Item.class);
            action.invoke(screen, (Command) get(screen, commandField), null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The screen object AppState holds in the named field. */
    static Object screen(Go go, String field) {
        return get(go.app, field);
    }

    /** Waits up to ten seconds for a condition another thread makes true. */
    static void await(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    interface Condition {
        boolean met();
    }

    /** Record n of a store, as writeRecord saved it, or null when there is none. */
    static String record(String store, int n) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try {
                return new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(n))).readUTF();
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
