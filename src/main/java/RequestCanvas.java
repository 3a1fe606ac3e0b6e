/*
 * Sends one request built from AppState data on a background thread, splits the reply into fields,
 * and shows either the competition details or an error text. stage is -1 until a reply arrives, 1
 * on success and another value otherwise. The thread writes stage, replyFields and several
 * AppState fields that paint reads, and refresh triggers a repaint. After a reply, a key press
 * shows a notice and the release picks the next screen from stage.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class RequestCanvas extends Canvas {
    private AppState app;
    // массив смещений
    private static final int[] shuffleOffsets = {17, 11, 13, 20, 16, 21, 19, 14, 18, 15};
    // массив индексов
    private static final int[] shuffleIndex = {5, 1, 9, 2, 8, 7, 4, 6, 0, 3};
    // генератор
    private Random random = new Random();
    private String[] strings = null;
    // показывается ли окно
    private boolean overlayVisible = false;
    // состояние
    private int stage = -1;
    // части ответа сервера
    private String[] replyFields = {"", "", "", ""};
    // ответ сервера
    private String reply = "";

    public RequestCanvas(AppState app) {
        this.app = app;
        setFullScreenMode(true);
		strings = new ResourceReader(app).readStrings(app.resourcePaths[10]);
    }
    // запускает загрузку
    public final void startLoading() {
        startFetchThread();
    }

    // обновляет экран
    public final void refresh() {
        repaint();
    }

    // рисуем экран
    public final void paint(Graphics g) {
		
		int width = g.getClipWidth();
		int height = g.getClipHeight();
        g.setColor(132, 150, 84);
        g.fillRect(0, 0, width, height);
        g.setFont(app.font);
        if (stage < 0) {
            g.setColor(0x00000000);
            g.drawString(strings[0], width/2, height/2, Graphics.HCENTER | Graphics.TOP);
		} else if (stage == 1) {
            // если успешный ответ.
            g.setColor(0x00000000);
            g.drawString(strings[17], width/2, scaledY(30), Graphics.HCENTER|Graphics.TOP);
			g.drawString(strings[1], width/2, scaledY(90), Graphics.HCENTER|Graphics.TOP);
			g.drawString(replyFields[2], width/2, scaledY(120), Graphics.HCENTER|Graphics.TOP);
			g.drawString(strings[2]+replyFields[4]+strings[3]+replyFields[6]+strings[4], width/2, scaledY(150), Graphics.HCENTER|Graphics.TOP);
        } else {
            // вывод информации об ошибке
            g.setColor(0x00000000);
            g.drawString(replyFields[2], width/2, height/2 - 20, Graphics.HCENTER|Graphics.TOP);
            g.drawString(replyFields[3], width/2, height/2 + 20, Graphics.HCENTER|Graphics.TOP);
        }
        // Drawn last so the notice covers whichever state was painted.
        if (overlayVisible) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, width, height);
            g.setColor(255, 255, 255);
            g.drawString(strings[5], width/2, height/2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // разбивает строчки
    private static String[] splitString(String text, int max, char separator) {
        String[] parts = new String[max];
        int count = 0;
        int start = 0;
        for (int index = 0; index < text.length(); index++) {
            if ((text.charAt(index) == separator) && count < max) {
                if (text.charAt(index) != '\r') {
                    parts[count] = text.substring(start, index);
                    count++;
                    start = index + 1;
                }
            }
        }
        return parts;
    }

    private int scaledY(int y) {
        return app.scale(y, false);
    }
	
	// метод для запуска отдельного потока
    private void startFetchThread() {
        new Thread(new Runnable() {
            public final void run() {
                try {
                    reply = app.fetchText(buildRequestUrl());
                    // The first character of the reply is taken as its separator, so
                    // replyFields[0] is empty and the stage number is field 1.
                    replyFields = splitString(reply, reply.length(), reply.charAt(0));
                    stage = Integer.parseInt(replyFields[1]);
                    if (stage == 1) {
                        app.competitionState = 1;
						app.scoreUrl = replyFields[3];
						app.tagText = replyFields[4];
						app.scoreText = replyFields[5];
                    } else {
                        app.competitionState = 0;
                    }
                } catch (Exception exception) {
					// Any failure lands here with stage 9, including an empty reply or a missing
					// or non-numeric stage field. keyReleased maps stage 9 to its own screen.
					stage = 9;
					// A reply too short to hold four fields left replyFields shorter than that.
					if (replyFields.length < 4) replyFields = new String[4];
                    replyFields[2] = strings[6];
                    replyFields[3] = strings[7];
					app.competitionState = 0;
                }
            }
        }).start();
    }

    // получает число в диапазоне
    private int randomBetween(int min, int max) {
        // Maps the random number into the range min to max - 1 by remainder, so (0, 9) gives a
        // keyIndex from 0 to 8.
        if (max <= min) {
            return min;
        }
        return Math.abs(random.nextInt()) % (max - min) + min;
    }

    // формирует запрос на сервер
    private String buildRequestUrl() {
        String encodedId = "";
        String encodedToken = "";
        // Starts the request text with the entry URL and a fixed query fragment.
        String result = app.entryUrl + strings[8];
        // тут формируем запрос
		int keyIndex = randomBetween(0, 9);
        // Only the first three characters of userId are shifted and sent, so userId must be at
        // least three characters long.
        String prefix = app.userId.substring(0, 3);
        for (int i = 0; i < prefix.length(); i++) {
            char current = prefix.charAt(i);
            // Every character gets the same shift, shuffleOffsets[shuffleIndex[keyIndex]] + 40.
            // With keyIndex 0 that is shuffleOffsets[5] + 40 = 61.
            char shifted = (char)(current + shuffleOffsets[shuffleIndex[keyIndex]]);
            shifted += 40;
            encodedId += shifted;
        }
        result = result + encodedId;
        // keyIndex is below 10, so its decimal form is a single character.
        char digit = Integer.toString(keyIndex).charAt(0);
        // Sends the chosen keyIndex as one character. Digit '0' (48) becomes 103.
        digit += 55;
        result = result + digit;
        // зашифрование токена
        String token = app.sessionToken;
        // The token gets the same per-character shift as the id prefix.
        for (int i = 0; i < token.length(); i++) {
            char current = token.charAt(i);
            char shifted = (char)(current + shuffleOffsets[shuffleIndex[keyIndex]]);
            encodedToken += (char)(shifted + 40);
        }
        result = result + encodedToken;
        // собираем запрос
        String platform = strings[9];
		String configuration = strings[9];
		String profiles = strings[9];
		try {
            if (System.getProperty(strings[10]) != null) {platform = System.getProperty(strings[10]);} else platform = strings[9];
        } catch (Exception exception) {}
		try {
            if (System.getProperty(strings[11]) != null) {configuration = System.getProperty(strings[11]); } else configuration = strings[9];
        } catch (Exception exception) {}
		try {
            if (System.getProperty(strings[12]) != null) {profiles = System.getProperty(strings[12]); } else profiles = strings[9];
        } catch (Exception exception) {}
        // Appends the hex form of deviceId and the three property values, each after its own fixed
        // label from strings 13 to 16.
        result = result + strings[13] + AppState.encodeHex(app.deviceId) + strings[14] + platform + strings[15] + configuration + strings[16] + profiles;
        return result;
    }

    // для работы с нажатиями клавиш
    public final void keyPressed(int keyCode) {
        // Before a reply arrives (stage -1), key presses do nothing.
        if (stage >= 0) {
            overlayVisible = true;
        }
    }

    public final void keyReleased(int keyCode) {
        if (overlayVisible && stage >= 0) {
            // Success goes to one screen, the fallback stage 9 to another, and any other stage
            // from the server to a third.
            if (stage == 1) {
                app.switchScreen(9, 3);
            } else if (stage == 9) {
                app.switchScreen(9, 2);
            } else {
                app.switchScreen(9, 8);
            }
        }
    }
}
