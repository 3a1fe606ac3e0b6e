/*
 * Each test starts a fresh game server process on a free local port and starts a returning player
 * on the emulated phone through Phone. It then moves the app's server URLs from port 8765 to that
 * port. The tests drive registration, competition entry, catch scoring, trophy sending and the
 * info pages with keys and commands. Because replies come on worker threads, each test waits with
 * Phone.await before asserting. The server's in-memory logins, entries and trophies therefore
 * start empty in every test, and @After cancels the game's timers and kills the process.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 7 (competition score), 8, 9 (trophy), 13 (server pages), 14: the screens that ask the stand-in server. */
public class OnlineTest {
    private Go go;
    private AppState app;
    private Process server;

    @Before
    public void startServerAndPlayer() throws Exception {
        // Port 0 lets the OS pick an unused port, and closing the socket leaves that port for the
        // server process to bind.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // The same JVM's launcher runs the source file directly, and the server's console output,
        // including its per-request log lines, goes to target/game-server.log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java", "" + port)
                .redirectErrorStream(true).redirectOutput(new File("target/game-server.log")).start();
        // Polls every 100 ms until a TCP connect succeeds, rethrowing the last connect failure
        // after 30 s or as soon as the process has exited.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !server.isAlive()) {
                    throw e;
                }
            }
        }
        go = Phone.player();
        app = go.app;
        String local = ":" + port;
        // String.replace changes every ":8765" in the URL, and a URL without it stays unchanged.
        app.entryUrl = app.entryUrl.replace(":8765", local);
        app.registerUrl = app.registerUrl.replace(":8765", local);
        app.baseUrl = app.baseUrl.replace(":8765", local);
        app.firstPageUrl = app.firstPageUrl.replace(":8765", local);
        app.secondPageUrl = app.secondPageUrl.replace(":8765", local);
        app.thirdPageUrl = app.thirdPageUrl.replace(":8765", local);
    }

    @After
    public void stopServerAndTimers() throws Exception {
        Phone.stop(go);
        server.destroy();
        // Waiting for exit means the process is gone before the next test starts its own.
        server.waitFor();
    }

    /** The text of a form's second item, trimmed, once the worker has put the answer page's last button. */
    private static String shown(final Form form, final String button) {
        Phone.await(new Phone.Condition() {
            public boolean met() {
                int last = form.size() - 1;
                // Only when the form has at least three items and its last one is a StringItem
                // with the button's label is item 1 the answer. Checking only the size could read
                // item 1 before the worker has replaced the form's content.
                return last > 1 && form.get(last) instanceof StringItem && button.equals(((StringItem) form.get(last)).getText());
            }
        });
        return ((StringItem) form.get(1)).getText().trim();
    }

    private String register(String login) {
        return register(login, "1234");
    }

    /** Types a login and code into the registration form (8), sends them and returns the answer shown. */
    private String register(String login, String code) {
        Object profile = Phone.screen(go, "registrationScreen");
        ((TextField) Phone.get(profile, "loginField")).setString(login);
        ((TextField) Phone.get(profile, "codeField")).setString(code);
        Phone.command(profile, "sendCommand");
        // Index 16 of the form's strings is the label of the last button the answer page gets,
        // which shown waits for.
        return shown(((ProfileForm) profile).form, ((String[]) Phone.get(profile, "strings"))[16]);
    }

    /** Opens competition entry (9) and waits until its worker has made the last write of its branch. */
    private RequestCanvas enter(int from) {
        app.switchScreen(from, 9);
        final RequestCanvas request = (RequestCanvas) Phone.screen(go, "competitionScreen");
        final String error = ((String[]) Phone.get(request, "strings"))[7];
        Phone.await(new Phone.Condition() {
            public boolean met() {
                int stage = (Integer) Phone.get(request, "stage");
                // The stage decides what finished means. Stage 1 (accepted) waits for scoreText to
                // be set, and stage 9 waits until replyFields[3] holds strings[7]. Any other stage
                // of zero or more is done at once, and a negative stage keeps the wait going.
                return stage == 1 ? app.scoreText != null : stage == 9 ? error.equals(((String[]) Phone.get(request, "replyFields"))[3]) : stage >= 0;
            }
        });
        return request;
    }

    @Test
    public void aNewLoginIsRegisteredThenCompetitionEntrySetsTheScoreUrlTagAndTotalAndLeadsToThePlaces() {
        app.switchScreen(14, 8);
        String answer = register("Рыбак");
        assertTrue(answer, answer.startsWith("Регистрация прошла успешно") && answer.endsWith("Рыбак"));
        Phone.command(Phone.screen(go, "registrationScreen"), "cancelCommand");
        assertTrue(Phone.current(go) instanceof MenuCanvas);
        // The server gives the first entrant tag entries.size()+1 = 1 and 0 points, hence
        // /score/1, tag "1" and total "0".
        String[] reply = (String[]) Phone.get(enter(14), "replyFields");
        assertEquals("Заявка принята", reply[2]);
        assertEquals(1, app.competitionState);
        assertTrue(app.scoreUrl, app.scoreUrl.matches("http://localhost:\\d+/score/1"));
        assertEquals("1", app.tagText);
        assertEquals("0", app.scoreText);
        // Action 4 is FIRE in Phone.KEYS, and here it moves on to the places list.
        Phone.key(go, 4);
        assertTrue(Phone.current(go) instanceof ListCanvas);

        // The code reaches the server whole, whatever it holds: another code is refused.
        app.switchScreen(3, 8);
        assertTrue(register("Лещ", "1&2 3").startsWith("Регистрация прошла успешно"));
        Phone.command(Phone.screen(go, "registrationScreen"), "cancelCommand");
        app.switchScreen(14, 8);
        // The server compares the decoded code with the stored "1&2 3", and an equal code gets
        // "already registered".
        assertTrue(register("Лещ", "1&2 3").startsWith("Вы уже зарегистрированы"));
        Phone.command(Phone.screen(go, "registrationScreen"), "cancelCommand");
        app.switchScreen(14, 8);
        // "1&4" differs from the stored code and gets status 2. If codes were cut at '&', both
        // would reach the server as "1" and match.
        assertTrue(register("Лещ", "1&4").startsWith("Логин Лещ занят"));
    }

    @Test
    public void competitionEntryWhileUnregisteredLeadsToRegistrationOnAKey() {
        RequestCanvas request = enter(14);
        // A server with no logins answers "|2|...", and splitting on '|' leaves an empty field 0,
        // so the status text is field 2.
        assertEquals(2, Phone.get(request, "stage"));
        assertEquals("Игрок не зарегистрирован", ((String[]) Phone.get(request, "replyFields"))[2]);
        assertEquals(0, app.competitionState);
        Phone.key(go, 4);
        assertTrue(Phone.screen(go, "registrationScreen") instanceof ProfileForm);
    }

    /** A server on a free port that answers one request with the reply given. */
    private static int answering(final String reply) throws IOException {
        final ServerSocket once = new ServerSocket(0);
        new Thread() {
            public void run() {
                // Try-with-resources closes both the client and the listening socket after one
                // exchange, so a second request gets no answer.
                try (ServerSocket server = once; Socket client = server.accept()) {
                    // A single read of up to 4096 bytes takes the request without parsing it.
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + reply).getBytes("ISO-8859-1"));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        }.start();
        // The socket is already bound and listening, so the port can be handed out before the
        // thread reaches accept.
        return once.getLocalPort();
    }

    @Test
    public void competitionEntryAnsweredWithStatus0StillLeavesOnAKey() throws Exception {
        app.entryUrl = "http://localhost:" + answering("|0|Closed|Try later|") + "/enter";
        RequestCanvas request = enter(14);
        // Stage 0 satisfies enter's stage >= 0 branch.
        assertEquals(0, Phone.get(request, "stage"));
        Phone.key(go, 4);
        assertTrue(Phone.screen(go, "registrationScreen") instanceof ProfileForm);
    }

    @Test
    public void eachCatchLandedInACompetitionAddsTheServersScoreToTheTotal() throws Exception {
        // One owned and chosen bait, so the fishing screen can be reached from the competition.
        app.ownedBaits[0] = new int[]{5, 12};
        app.ownedCounts[4] = 1;
        app.chosenItems[4] = 1;
        app.switchScreen(14, 8);
        register("Рыбак");
        enter(8);
        Phone.key(go, 4);
        Phone.key(go, 4);
        final GameCanvas fishing = (GameCanvas) Phone.current(go);
        // landFish is private, and calling it by reflection lands a catch without playing the
        // fishing.
        Method landed = GameCanvas.class.getDeclaredMethod("landFish");
        landed.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            final String before = app.scoreText;
            fishing.fishIndex = 3 + i;
            fishing.fishWeight = "1500";
            landed.invoke(fishing);
            Phone.await(new Phone.Condition() {
                public boolean met() {
                    // requestState 2 ends the wait on a failed score request, so the next assert
                    // fails instead of timing out.
                    return !before.equals(app.scoreText) || fishing.requestState == 2;
                }
            });
            assertEquals(0, fishing.requestState);
            assertTrue(Integer.parseInt(app.scoreText) > Integer.parseInt(before));
        }
        String results = app.fetchText(app.secondPageUrl);
        // The server's results line counts both catches and sums the points it returned, which
        // must equal the app's own total.
        assertTrue(results, results.contains("уловов 2, очков " + app.scoreText + "\n"));
    }

    @Test
    public void aTrophyFromTheKeepnetNeedsRegistrationThenIsAccepted() {
        app.keepnetFish.addElement("3");
        app.keepnetWeights.addElement("1500");
        app.keepnetCodes.addElement("0503");
        app.switchScreen(14, 4);
        GameScreenCanvas keepnet = sendTrophy();
        // No logins yet, so the server answers "6".
        assertEquals("6", keepnet.serverResponse);
        Phone.key(go, 4);
        assertTrue(Phone.screen(go, "registrationScreen") instanceof ProfileForm);
        assertTrue(register("Рыбак").startsWith("Регистрация прошла успешно"));
        Phone.command(Phone.screen(go, "registrationScreen"), "cancelCommand");
        app.switchScreen(14, 4);
        keepnet = sendTrophy();
        assertEquals(keepnet.labels[10], keepnet.serverResponse);
        Phone.key(go, 4);
        assertTrue(Phone.current(go) == keepnet && !keepnet.showingSubmit && !app.responseReady);
        // Trophies are counted under the name field, so the player's name "Иван" appears rather
        // than the login "Рыбак".
        assertEquals("Принятые трофеи:\nИван: 1\n", app.fetchText(app.thirdPageUrl));
    }

    @Test
    public void aKeyWhileATrophyIsSendingLeavesTheSendingNoticeUpUntilTheAnswer() throws Exception {
        ServerSocket silent = new ServerSocket(0); // takes the request and answers nothing until closed
        app.baseUrl = "http://localhost:" + silent.getLocalPort() + "/trophy";
        app.keepnetFish.addElement("3");
        app.keepnetWeights.addElement("1500");
        app.keepnetCodes.addElement("0503");
        app.switchScreen(14, 4);
        GameScreenCanvas keepnet = (GameScreenCanvas) Phone.current(go);
        Phone.key(go, 4);
        // Down is pressed while the request is still pending and must not hide the notice.
        Phone.key(go, 1);
        assertTrue(keepnet.showingSubmit && !app.responseReady);
        // Closing the listening socket ends the pending request, and the await below shows that an
        // answer arrives.
        silent.close();
        Phone.await(new Phone.Condition() {
            public boolean met() {
                return app.responseReady;
            }
        });
        Phone.key(go, 1);
        assertTrue(!keepnet.showingSubmit && !app.responseReady);
    }

    /** Presses select on the keepnet's first row and waits for the server's answer. */
    private GameScreenCanvas sendTrophy() {
        GameScreenCanvas keepnet = (GameScreenCanvas) Phone.current(go);
        Phone.key(go, 4);
        assertTrue(keepnet.showingSubmit);
        Phone.await(new Phone.Condition() {
            public boolean met() {
                return app.responseReady;
            }
        });
        return keepnet;
    }

    @Test
    public void serverPagesShowTheServersTextAndWithTheServerDownEveryOnlineScreenShowsItsErrorAndTheGameGoesOn() throws Exception {
        String[] commands = {"trophiesCommand", "competitionCommand", "playersCommand"};
        String[] texts = {"Трофеев пока нет.", "Соревнование идет, участников пока нет.", "Пока никто не зарегистрирован."};
        app.switchScreen(14, 7);
        Object info = Phone.screen(go, "infoScreen");
        String[] labels = (String[]) Phone.get(info, "labels");
        // The first pass runs with the server up and expects its empty-state texts. The second
        // runs after the process is killed, and every page must then show labels[7].
        for (int down = 0; down < 2; down++) {
            for (int i = 0; i < commands.length; i++) {
                Phone.command(info, commands[i]);
                // The trophies page ends with labels[13] and the other two pages with labels[8],
                // which is the button shown waits for.
                assertEquals(down == 0 ? texts[i] : labels[7], shown((Form) Phone.get(info, "form"), labels[i == 0 ? 13 : 8]));
                Phone.command(info, "backCommand");
            }
            if (down == 0) {
                server.destroy();
                server.waitFor();
            }
        }
        Phone.command(info, "baseCommand");
        assertTrue(Phone.current(go) instanceof ResultCanvas);

        // With nothing listening, entry ends at stage 9 and the condition in enter waits for the
        // error in replyFields[3].
        RequestCanvas request = enter(2);
        assertEquals(9, Phone.get(request, "stage"));
        assertEquals("Ошибка связи с сервером", ((String[]) Phone.get(request, "replyFields"))[2]);
        Phone.key(go, 4);
        assertTrue(Phone.current(go) instanceof ResultCanvas);

        app.switchScreen(2, 8);
        assertEquals("Нет связи с сервером. Попробуйте позже.", register("Рыбак"));
        Phone.command(Phone.screen(go, "registrationScreen"), "reloadCommand");
        // Reload replaces the answer with the input form, so item 1 is a TextField again.
        assertTrue(((ProfileForm) Phone.screen(go, "registrationScreen")).form.get(1) instanceof TextField);

        app.keepnetFish.addElement("3");
        app.keepnetWeights.addElement("1500");
        app.keepnetCodes.addElement("0503");
        app.switchScreen(8, 4);
        GameScreenCanvas keepnet = sendTrophy();
        // labels[28] is the keepnet's answer when the server cannot be reached.
        assertEquals(keepnet.labels[28], keepnet.serverResponse);
        // These keys dismiss the answer and leave the keepnet for the menu, so the game keeps
        // working offline.
        Phone.key(go, 4);
        Phone.key(go, 2);
        Phone.key(go, 4);
        assertTrue(Phone.current(go) instanceof MenuCanvas);
    }
}
