/*
 * Loads startup settings and resources into the static fields of AppState and Layout. loadSettings
 * restores saved settings or falls back to defaults, and checks which optional bundled folders
 * exist. It then parses both bundled colour scheme files and expands the selected one into
 * AppState.colors. loadResources afterwards cuts the icons, reads the interface strings and resets
 * the list layout. Because loadTexts copies the scheme names gathered by loadColorSchemes,
 * loadSettings has to run before loadResources. loadFonts chooses one of two font sets from
 * AppState.fontSize.
 */
package Centurion.filemanager;

import Centurion.CenturionMidlet;
import Centurion.lib.ImageTool;
import Centurion.lib.ResourceReader;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

final public class AppLoader {

    /**
     * Display names of the two bundled schemes, in file order; filled by loadColorSchemes and
     * copied into the text table by loadTexts.
     */
    public static String[] schemeNames;
    /**
     * Name parsed by the most recent readColorScheme call; it is assigned only once the name
     * line's carriage return is read.
     */
    public static String   schemeName;
    /**
     * Reset to false at the start of every readColorScheme call and set true only when a whole
     * file parses, so it reflects the last file read.
     */
    public static boolean  schemeValid = true;

    public static final void loadSettings() throws Exception {
        // When no stored settings load, every field below gets a fixed default; the resource
        // checks that follow run either way.
        if (!SettingsStore.loadSettings()) {
            // set defaults
            AppState.showPrompt = true;
            AppState.language = 1;
            // larger font on bigger screens
            if (Layout.screenWidth* Layout.screenHeight > 23232)
                AppState.fontSize = 2;
            else
                AppState.fontSize = 1;
            AppState.colorScheme = 1;
            AppState.savedPath = "";
            AppState.currentPath = "";
            AppState.displayMode = 9;
            AppState.sortMode = 0;
        }
        // Overrides even a stored setting, so the prompt stays off whenever its picture is missing
        // from the package.
        if (!AppState.resourceExists("/Centurion/promt/pic_promt.png")) {
            AppState.showPrompt = false;
        }
        // The optional bundled apps are detected by their icon; only then is the first line of the
        // manifest read as the display name.
        if (AppState.resourceExists("/Centurion/sp/icon.png")) {
            AppState.spAppName=ResourceReader.readStrings("/Centurion/sp/manifest.mfc", 1)[0];
        }
        if (AppState.resourceExists("/Centurion/iv/icon.png")) {
            AppState.ivAppName=ResourceReader.readStrings("/Centurion/iv/manifest.mfc", 1)[0];
        }
        // Must come after the settings block, because the scheme choice depends on
        // AppState.colorScheme.
        loadColorSchemes();
        AppState.state = 0;
    }

    public static final void loadResources() throws Exception {
        AppLoader.loadIcons();
        AppLoader.loadTexts();
        AppLoader.initState();
    }

    /**
     * Each size pairs three colour variants of the glyph image with one shared metrics file for
     * that size.
     */
    public static final void loadFonts() throws Exception {
    	if (AppState.fontSize == 1) {
        	Layout.fontBlack=ResourceReader.loadFont("/Centurion/res/f/1b.png", "/Centurion/res/d/1.dat");
        	Layout.fontRed=ResourceReader.loadFont("/Centurion/res/f/1r.png", "/Centurion/res/d/1.dat");
        	Layout.fontWhite=ResourceReader.loadFont("/Centurion/res/f/1w.png", "/Centurion/res/d/1.dat");
    	} else {
          	Layout.fontBlack=ResourceReader.loadFont("/Centurion/res/f/2b.png", "/Centurion/res/d/2.dat");
          	Layout.fontRed=ResourceReader.loadFont("/Centurion/res/f/2r.png", "/Centurion/res/d/2.dat");
          	Layout.fontWhite=ResourceReader.loadFont("/Centurion/res/f/2w.png", "/Centurion/res/d/2.dat");
    	}
    }

    /**
     * Language 1 selects the first string table and any other value the second; both are read as
     * 97 entries.
     */
    public static final void loadTexts() throws Exception {
        if (AppState.language == 1){
        	AppState.texts = ResourceReader.readStrings("/Centurion/res/t/1.txt", 97);
        } else {
        	AppState.texts = ResourceReader.readStrings("/Centurion/res/t/2.txt", 97);
        }
        // Depends on schemeNames already being set by loadColorSchemes, so the scheme menu shows
        // the names stored in the scheme files.
        AppState.texts[16] = AppLoader.schemeNames[0];
        AppState.texts[17] = AppLoader.schemeNames[1];
    }

    /**
     * The strip is cut left to right. Four 16px icons sit at 0..63, then narrow pieces 8, 9, 8, 8
     * and 12px wide at 64, 72, 81, 89 and 97. Nine more 16px icons start at 109 and end at 253.
     * Icons 1 to 6 keep their 16px height, 7 to 9 are stretched to the line height, and 0 and 10
     * to 18 are scaled to a lineHeight square.
     */
    public static final void loadIcons() throws Exception {
        int x = 0;
        Image image = Image.createImage("/Centurion/res/i/icons.png");
        AppState.icons = new Image[19];
        AppState.icons[0] = Image.createImage("/Centurion/res/i/icon.png");
        AppState.icons[0] = ImageTool.resize(AppState.icons[0], Layout.lineHeight, Layout.lineHeight);
        AppState.icons[1] = ImageTool.crop(image,  0, 0, 16, 16);
        AppState.icons[2] = ImageTool.crop(image, 16, 0, 16, 16);
        AppState.icons[3] = ImageTool.crop(image, 32, 0, 16, 16);
        AppState.icons[4] = ImageTool.crop(image, 48, 0, 16, 16);
        AppState.icons[5] = ImageTool.crop(image, 64, 0, 8, 16);
    	AppState.icons[6] = ImageTool.crop(image, 72, 0, 9, 16);
    	AppState.icons[7] = ImageTool.crop(image, 81, 0, 8, 16);
    	AppState.icons[7] = ImageTool.resize(AppState.icons[7], 8, Layout.lineHeight);
    	AppState.icons[8] = ImageTool.crop(image, 89, 0, 8, 16);
    	AppState.icons[8] = ImageTool.resize(AppState.icons[8], 8, Layout.lineHeight);
    	AppState.icons[9] = ImageTool.crop(image, 97, 0, 12, 16);
    	AppState.icons[9] = ImageTool.resize(AppState.icons[9], 12, Layout.lineHeight);
    	// Start of the run of nine 16px icons that follow the 12px piece ending at 97+12.
    	x = 109;
        for (int i = 10; i <= 18; i++) {
            AppState.icons[i] = ImageTool.crop(image, x, 0, 16, 16);
            AppState.icons[i] = ImageTool.resize(AppState.icons[i], Layout.lineHeight, Layout.lineHeight);
            x += 16;
        }
    }
    public static final void initState() {
        AppLoader.initLayout();
    }

    public static final void initLayout() {
        // Subtracts two line-height bands plus fixed margins and divides by the row pitch,
        // lineHeight+2. For example, height 320 and lineHeight 14 give (320-28-10-73)/16 = 209/16
        // = 13 rows after integer division.
        AppState.visibleRows = (Layout.screenHeight - Layout.lineHeight*2 - 10 -
                                   (Layout.lineHeight*2 + 45)) / (Layout.lineHeight + 2);
        AppState.firstVisible = 0;
        AppState.cursorIndex = 0;
        AppState.currentPath = "";
        // Room for 99 marked entries of two ints each; markedCount tracks how many are used.
        AppState.markedItems = new int[99][2];
        AppState.markedCount = 0;
        AppState.markMode = false;
    }

    public static final void loadColorSchemes() throws Exception {
        AppLoader.schemeNames = new String[2];

        InputStream stream;
        int[] firstScheme;
        // Both scheme files are read from the package resources by absolute path through a Class
        // object.
        stream = "/Centurion/res/d/1.csc".getClass().getResourceAsStream("/Centurion/res/d/1.csc");
        firstScheme = AppLoader.readColorScheme(stream);
        AppLoader.schemeNames[0] = AppLoader.schemeName;

        int[] secondScheme;
        stream = "/Centurion/res/d/2.csc".getClass().getResourceAsStream("/Centurion/res/d/2.csc");
        secondScheme = AppLoader.readColorScheme(stream);
        // Only the second stream is closed here; the first is left as returned.
        stream.close();
        // quit if the bundled color scheme is damaged
        if (!AppLoader.schemeValid) {
            CenturionMidlet.instance.destroyApp(true);
        }
        AppLoader.schemeNames[1] = AppLoader.schemeName;

        int[] scheme;
        // Values 1 and 2 pick a bundled scheme, and any other value loads a saved custom scheme
        // into a fresh 30-slot array.
        if (AppState.colorScheme == 1) {
            scheme = firstScheme;
        } else if (AppState.colorScheme == 2) {
            scheme = secondScheme;
        } else {
            // custom
            scheme = SettingsStore.loadColorScheme(new int[30]);
        }
        AppLoader.applyColors(scheme);
    }

    /**
     * Spreads the flat list into ten rows of three values, so colors[k] lands at row k/3, column
     * k%3; for example colors[7] becomes AppState.colors[2][1]. The input needs at least 30
     * entries.
     */
    public static final void applyColors(int[] colors) {
        AppState.colors = new int[10][3];
        int i, j, k;
        k = 0;
        for (i = 0; i <= 9; i++) {
            for (j = 0; j <= 2; j++) {
                AppState.colors[i][j] = colors[k];
                k++;
            }
        }
    }

    /**
     * Expects a line ending in the product header, a title line, a name line, then exactly 30
     * integers separated by spaces or line breaks. On any mismatch it returns the array as filled
     * so far, with unfilled slots left 0 and schemeValid false.
     */
    public static final int[] readColorScheme(InputStream stream) throws Exception {
        int[] scheme = new int[30];
        int c, d;
        String input, name, values;
        input = "";
        AppLoader.schemeValid = false;
      /* header: Centurion */
        while (!(((c = stream.read()) == 13) | (c == -1))) {
            input = input + (char)c;
        }
        if (!input.endsWith("Centurion")) {
            return scheme;
        }
        // The byte after the carriage return is taken to be a line feed and is skipped without
        // checking.
        stream.read(); // 10
      /* header: Color scheme title */
        input = "";
        while (!(((c = stream.read()) == 13) | (c == -1))) {
            input = input + (char)c;
        }
        if (!input.endsWith("Color sheme")) {
            return scheme;
        }
        stream.read(); // 10
      /* color scheme name */
        name = "";
        do {
            c = stream.read();
            if (c == -1) {
                break;
            }
            if (c == 13) {
                stream.read(); // 10
                AppLoader.schemeName = name;
                break;
            }
            name = name + (char)c;
        } while (true);
        if (c == -1) {
            return scheme;
        }
      /* 30 values */
        values = "";
        d = 0;
        // A number is stored only when a space or CR ends it, so digits left at end of stream are
        // dropped. Two separators in a row hand an empty string to parseInt, which throws
        // NumberFormatException.
        do {
            c = stream.read();
            if (c == -1) {
                break;
            }
            if (c == 13) {
                stream.read(); // 10
                scheme[d] = Integer.parseInt(values);
                d++;
                values = "";
                continue;
            }
            if (c == 32) {
                scheme[d] = Integer.parseInt(values);
                d++;
                values = "";
                continue;
            }
            values = values + (char)c;
        } while (true);
        // With fewer than 30 values the partial array is returned and schemeValid stays false.
        if (d != 30) {
            return scheme;
        }
        AppLoader.schemeValid = true;
        return scheme;
    }

	/**
	 * Returns one of two fixed help texts, the first for language 1 and the second for any other
	 * language value.
	 */
	final  public static String getAboutText() {
		if (AppState.language== 1) {	
		return "Centurion-в Римской армии командир небольшого воинского подразделения (центурии)."+
			"В данном случае это довольно мощный файловый менеджер для телефонов с файловой системой JSR-75,"+
			"а также телефонов Siemens (X65-75),с разрешением экрана от (128x128) и выше."+
			"Программа имеет необычный и очень удобный интерфейс,схожий с интерфейсом Windows,а также многозадачность приложений,"+
			"сменные шрифты,цветовые схемы,заставки и приложения.Цветовые схемы могут быть открыты и использованы непосредственно из файловой системы телефона."+
			"Для того,чтобы сменить заставку,шрифт или приложение,нужно распаковать программу любым Zip-архиватором и заменить:"+
			"для заставки-папку [promt],для шрифтов-папку [res],для приложений-папки [sp],[iv].А также,если,вдруг,вас не устраивает заставка или какое-либо приложение(или просто не хватает памяти)"+
			" можете удалить из программы соответствующие папки.В этой версии добавлен упаковщик и распаковщик таких архивов как(ZIP,TAR,TGZ(TAR.GZ),GZ).Добавлена возможность работы с (JAR) архивами."+
			"Также программа имеет приложения Gladius (аудио плеер),и Coliseum (просмотрщик изображений).Подробное описание этих приложений вы можете прочесть,открыв их и выбрав курсором окно с вопросом."+
			"Во всем остальном программа не изменилась.Управление:'1'и левый софт-выделение;'3'и правый софт-открытие окон;'0'-вернуться к списку дисков;'*'-выбор языка,а также строчных и заглавных букв;"+
			"про джойстик и,дублирующие его,цифровые клавиши объяснять не буду.Для воспроизведения одного аудио или графического файла-наведите на него курсор и нажмите среднюю клавишу джойстика."+
			"Для воспроизведения нескольких аудио или графических файлов необходимо выделить их,открыть окно (опции) и выбрать подходящее приложение.Всякое изменение программы,ухудшающее ее возможности,запрещено автором!Для желающих внести свой вклад"+
			" в развитие проекта'Z000000000000','R000000000000'.Все предложения,пожелания,а также просьбы можете отсылать на адрес author@mail.example.   JDev.";
		} else {
		return "Centurion-in Rome armies the commander of small military division (centurio)."+
			"The given case is powerful enough file manager for phones with file system JSR-75, and also phones Siemens (X65-75),"+ 
			" with the permission of the screen from (128x128) and above. The program has the unusual and very convenient interface similar to interface Windows, and also  multitask appendices,"+
			" replaceable fonts, colour schemes, prompts and appendices. Colour schemes can be opened and used directly from file system of phone."+
			" To replace prompt, a font or the appendix, it is necessary to unpack the program any Zip-archiver and заменить:for prompt-folder [promt], for fonts-folders [res],"+
			" for appendices-folders [sp], [iv].А also if, suddenly, you do not accept prompt or any appendix (or simply there is no memory) can remove from the program corresponding folders.In this version the packer and unpacker such archives as (ZIP, TAR, TGZ (TAR.GZ), GZ).Supplements possibility of work with (JAR) archives is added. Also the program has appendices Gladius (audio a player),"+
			" and Coliseum (a browser of images).You can read the description of these appendices, having opened them and having chosen the cursor a window with a question. In the the rest the program has not changed. Management: '1' the left software-allocation; '3' the right software-opening of windows;"+
			" '0'-return to the list of disks; '*' a language '-choice, and also lower case and capital letters; about joystik and, duplicating it, digital keys I will not explain."+
			" For reproduction of one audio or a graphic file-guide it the cursor also press an average key joystic. For reproduction of several audio or graphic files it is necessary to allocate them, to open a window (options) and to choose the suitable appendix. Any change of the program worsening its possibilities, is forbidden by the author!"+
			" For interested persons to bring the contribution to development projects'Z000000000000', 'R000000000000'.Все offers, wishes, and also requests can send on author@mail.example address. JDev.";		
		}
		
		
	}
	

}
