/*
 * Shows a splash with the game title and a loading notice. While doing so it measures the screen,
 * stores its size and its percentage scale against the design size in AppState, and picks
 * app.font. show() does this before making the canvas current, and paint repeats it from the clip
 * size. Other screens read these values through app.scale and app.font.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends Canvas {
    public AppState app;
    public LoadingCanvas(AppState app) {
	    this.app = app;
        setFullScreenMode(true);
    }

    // scales actual and original width
    private int scaleX(int input) {
	    // Horizontal scaling relies on the scaleX percentage that show() computes first.
	    return app.scale(input, true);
    }
	
	// показываем экран
    public final void show() {
	    // подбираем шрифт по ширине экрана
        Font[] fonts={
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)
        };
	// запоминаем размеры экрана
        app.screenWidth = getWidth();
	    app.screenHeight = getHeight();
	    // This is an integer percentage. A 176-wide screen against a design width of 240 gives
	    // 17600 / 240 = 73.
	    app.scaleX = app.screenWidth * 100 / app.designWidth;
	    app.scaleY = app.screenHeight * 100 / app.designHeight;
		// Tries the large, then medium, then small bold font and keeps the first one in which
		// "выход" fits within the scaled 50. If even the small font is too wide, a plain small
		// font of the same face is used.
		for(int i = 2; i >= 0; i--) {
            if (fonts[i].stringWidth("выход")<=scaleX(50)) {
                app.font = fonts[i];
                break;
            }
	        else if (i == 0) {app.font = Font.getFont(fonts[0].getFace(), Font.STYLE_PLAIN,fonts[0].getSize());}
        }
	// This is set last, so the canvas is shown only once the font and scale values exist.
	app.getDisplay().setCurrent(this);
    }
    
	// рисуем экран
    public final void paint(Graphics g) {
	    int width = g.getClipWidth();
		int height = g.getClipHeight();
		
		g.setColor(0,0,0);
        g.fillRect(0, 0, width, height);
        g.setColor(255,255,255);
        g.drawString("MRR 2", width/2, height/2-30, Graphics.HCENTER | Graphics.TOP);
		g.drawString("загрузка...", width/2, height/2, Graphics.HCENTER | Graphics.TOP);
    	// подбираем шрифт по ширине экрана
        Font[] fonts={
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)
        };
	// запоминаем размеры экрана
        app.screenWidth = g.getClipWidth();
	    app.screenHeight = g.getClipHeight();
	    app.scaleX = app.screenWidth * 100 / app.designWidth;
	    app.scaleY = app.screenHeight * 100 / app.designHeight;
		for(int i = 2; i >= 0; i--) {
            if (fonts[i].stringWidth("выход")<=scaleX(50)) {
                app.font = fonts[i];
                break;
            }
	        else if (i == 0) {app.font = Font.getFont(fonts[0].getFace(), Font.STYLE_PLAIN,fonts[0].getSize());}
        }
	}

}
