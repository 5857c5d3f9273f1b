/*
 * Runs the game's user interface: a menu form with a logo, help, authors, end-of-game and top-10
 * forms, plus this canvas, which draws the game loop's back buffer and turns keypad presses and
 * releases into state, speed and slide values on the game thread's player object. commandAction
 * switches the current Displayable and toggles the score commands. A ten-entry high-score table,
 * kept in descending order in two parallel arrays, is loaded from the record store "mraider" in
 * the constructor, updated by recordScore at the end of a game, and written back by saveScores
 * when cmdBack is chosen. Animal reads the static screen size for its visibility test.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends Canvas implements CommandListener
{

    /**
     * Filled once in the constructor from the canvas size; Animal.draw compares sprite positions
     * against these.
     */
    public static int screenWidth;
    public static int screenHeight;
    // Polecenia glownej formatki
    public Command cmdPlay = new Command("Graj", Command.OK, 1);
    public Command cmdGameMode = new Command("Tryb gry", Command.ITEM, 7);
    public Command cmdAuthors = new Command("Autorzy", Command.ITEM, 9);
    public Command cmdHelp = new Command("Pomoc", Command.HELP, 10);
    public Command cmdBack = new Command("Cofnij", Command.BACK,1);
    public Command cmdExit = new Command("Koniec", Command.EXIT,99);
    // Polecienia wykorzystywane na ekranie gry
    public Command cmdShowScore = new Command("Pokaz punkty",Command.SCREEN,4);
    /**
     * cmdHideScore and cmdShowScore are swapped by commandAction, and each swap also flips
     * showingScores.
     */
    public Command cmdHideScore = new Command("Ukryj punkty",Command.SCREEN,4);
    public Command cmdTop10 = new Command("Top10",Command.ITEM,1);
    public Command cmdBackFromHelp = new Command("Cofnij", Command.BACK,1);
    public Command cmdEndGame = new Command("Koniec", Command.EXIT,99);
    public Command cmdHelpAlt = new Command("Pomoc", Command.BACK,1);
    // Formatki
    private Form helpForm = new Form("Pomoc");
    private Form topForm = new Form("Top 10");
    private Form endForm = new Form("Koniec gry");
    private Form authorsForm = new Form("Autorzy");
    public static Form menuForm = new Form("Mountain Raider");


    /**
     * Set by startGame and cleared by showMenu; cmdBackFromHelp uses the null test to return
     * either to the game or to the menu. paint and the key handlers expect it to be set.
     */
    volatile GameLoop gameThread = null;
    // Top 10
    public int[] scores=
    {
        7500, 4500, 4000, 3850, 2500, 2250, 2000, 1500, 1000, 0
    };
    /**
     * Parallel to scores: names[i] belongs to scores[i]. These defaults stay in place when no
     * saved table can be read.
     */
    public String[] names=
    {
        "Alfa", "Beta", "Gamma", "Delta", "Epsilon", "Zeta", "Eta", "Theta", "Jota", "Kappa"
    };
    /**
     * Index of the last recorded score: -1 before any game, scores.length when the result did not
     * reach the table, otherwise the row whose name is taken from the end form's text field.
     */
    public int playerIndex = -1;  // pozycja gracza w tablicy
    //Objekt glownej klasy aplikacji.
    public static GameMidlet midlet = null;

    public static int counter;
    static volatile boolean keyHeld;
    /**
     * True while the canvas carries cmdHideScore; startGame reads it to pick which score command
     * to remove.
     */
    static boolean showingScores = false;
    private static int newScoreIndex = -1;

    // Konstruktor
    public MainCanvas(GameMidlet inMidlet)
    {
        // Registers as command listener and makes the canvas current, then builds every form,
        // loads the saved scores and finally replaces the canvas with the menu form.
        midlet = inMidlet;
        // Pobiera rozmiary ekranu
        screenWidth = getWidth();
        screenHeight = getHeight();

        // ustawia objekt nasluchujacy polecen
        setCommandListener(this);
        // aktywuje obiekt graficzny
        Display.getDisplay(inMidlet).setCurrent(this);

        // tworzy formatke menu
        Image logo = null;
        // A missing or unreadable logo leaves logo null; the exception is ignored.
        try   // wczytuje logo z pliku
        {
            logo = Image.createImage("/logo.png");
        }
        catch (Exception e)
        {
        }
        ;
        menuForm.append(logo);
        menuForm.addCommand(cmdPlay);
        menuForm.addCommand(cmdAuthors);
        menuForm.addCommand(cmdTop10);
        menuForm.addCommand(this.cmdHelp);
        menuForm.addCommand(cmdExit);
        menuForm.setCommandListener(this);


        //tworzy formatke autorow
        authorsForm.addCommand(this.cmdBack);
        authorsForm.append("Example Studio\nhttp://www.studio.example");
        authorsForm.setCommandListener(this);

        //formatka Koniec gry
        endForm.addCommand(this.cmdBack);
        endForm.setCommandListener(this);

        //formatka top10
        topForm.addCommand(this.cmdBack);
        topForm.setCommandListener(this);

        //formatka pomoc
        helpForm.addCommand(this.cmdBackFromHelp);
        helpForm.setCommandListener(this);
        helpForm.append("STEROWANIE:\n"
                        + "[4][6] - Bieganie\n"
                        + "[7][9] - Przysiad lewo, prawo\n"
                        + "[8] - Przysiad, schodzenie po drabince oraz otwieranie skrzyń\n"
                        + "[1][3] - Skakanie\n"
                        + "[2] - Wchodzenie po drabince\n\n"
                        + "Zadaniem gracza jest zbieranie skrzyń ze złotem. Należy wykazać się dużą zręcznością, gdyż skarbów strzegą dzikie zwierzęta."
                        + " Należy dojść do wyjścia aby zakończyć poziom.\n"
                        + "POWODZENIA");
        // wczytuje wyniki
        loadScores();
        // pokazuje menu
        Display.getDisplay(inMidlet).setCurrent(menuForm);
    }

    // Uruchamia watek gry.
    public void startGame()
    {
        // Usuwa zbedne komendy
        removeCommand(cmdHelp);
        removeCommand(cmdEndGame);
        if (showingScores)
        {
            removeCommand(cmdHideScore);
        }
        else
        {
            removeCommand(cmdShowScore);
        }
        // A new GameLoop thread is created on every start and replaces whatever gameThread held.
        gameThread = new GameLoop(this);
        gameThread.start();
    }

    // Gdy ustawiona jest flaga, rysuje bufor gry na ekranie
    protected void paint(Graphics g)
    {

        // frameReady is static, so gameThread.frameReady is the same flag. The buffer is drawn only while
        // it is set, and the flag ends up cleared whether or not a buffer existed; when it is
        // clear, paint draws nothing.
        if (GameLoop.frameReady)
        {
            if (gameThread.buffer != null)
            {
                g.drawImage(gameThread.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                gameThread.frameReady = true;
            }
            gameThread.frameReady = false;
        }




    }
    //Obsluguje zwalnianie klawisza.
    //@param keyCode
    protected void keyReleased(int keyCode)
    {

        // Releases are ignored in player state 2. Every other path either returns early or falls
        // through to the shared reset of speed and slide below.
        int stan = gameThread.player.state;
        if (stan != 2)
        {

            switch (keyCode)
            {
                // Releasing 2 keeps the state and only zeroes speed and slide below.
                case Canvas.KEY_NUM2:
                    break;
                // A run key's release stops the player and returns it to state 0 only from states
                // below 2. It then returns without the shared reset, so releasing 4 during a jump
                // (state 4) keeps the jump's speed.
                case Canvas.KEY_NUM4:
                case KEY_NUM6:
                    if (stan < 2)
                    {
                        gameThread.player.speed = 0;
                        gameThread.player.slide = 0;
                        gameThread.player.state = 0;
                    }
                    return;
                // Releasing 7 or 9 sets state and speed to 0 and falls through; because state is
                // now 0, the key-8 test does nothing and slide is cleared below.
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM9:
                    gameThread.player.state = 0;
                    gameThread.player.speed = 0;
                    // przechodzi dalej
                case Canvas.KEY_NUM8:
                    // Releasing 8 ends state 7 but leaves other states, such as ladder state 3, in
                    // place. Speed and slide are still zeroed, so ladder movement stops.
                    if (gameThread.player.state == 7)
                    {
                        gameThread.player.state = 0;
                    }
                    break;
                default:
                    return;
            }
            gameThread.player.speed = 0;
            gameThread.player.slide = 0;

        }
    }
    //Obsluguje wcisniecie klawisza
    //param keyCode
    protected void keyPressed(int keyCode)
    {
        keyHeld = true;
        int stan = gameThread.player.state;
        // Presses act only while GameLoop.state is MODE_PLAY, and not while the player is in state 2, 5 or
        // 6; keyHeld is set even when the press is ignored. Negative speed is the left-hand key of
        // each pair.
        if (GameLoop.state == GameConstants.MODE_PLAY)
        {
            if (gameThread.player.state == 2)
            {
                return;
            }
            if (gameThread.player.state == 5)
            {
                return;
            }
            if (gameThread.player.state == 6)
            {
                return;
            }
            switch (keyCode)
            {
                // Keys 1 and 3 start a jump (state 4) at speed -5 or 5 from states up to 2. restY
                // records posY at take-off and savedY restarts at 0.
                case KEY_NUM1:
                    if (stan <= 2)
                    {
                        gameThread.player.speed = -5;
                        gameThread.player.slide = 0;
                        gameThread.player.state = 4;
                        gameThread.player.savedY = 0;
                        gameThread.player.restY = gameThread.player.posY;
                    }
                    break;
                case Canvas.KEY_NUM3:
                    if (stan <= 2)
                    {
                        gameThread.player.speed = 5;
                        gameThread.player.slide = 0;
                        gameThread.player.state = 4;
                        gameThread.player.savedY = 0;
                        gameThread.player.restY = gameThread.player.posY;
                    }
                    break;
                // Running sets speed to plus or minus 2 and state 1 only from states below 2, so a
                // press during a jump or in state 7 is ignored.
                case KEY_NUM4:
                    if (stan < 2)
                    {
                        gameThread.player.speed = -2;
                        gameThread.player.state = 1;
                        gameThread.player.slide = 0;
                    }
                    break;
                case KEY_NUM6:
                    if (stan < 2)
                    {
                        gameThread.player.speed = 2;
                        gameThread.player.state = 1;
                        gameThread.player.slide = 0;
                    }
                    break;
                case KEY_NUM7:
                    if (stan <= 2)
                    {
                        gameThread.player.speed = -1;
                        gameThread.player.slide = 0;
                        gameThread.player.state = 7;
                    }
                    break;
                case KEY_NUM9:
                    if (stan <= 2)
                    {
                        gameThread.player.speed = 1;
                        gameThread.player.slide = 0;
                        gameThread.player.state = 7;
                    }
                    break;
                // Keys 8 and 2 enter state 3 with slide 1 or -1 from any accepted state, including
                // mid-jump, and zero the horizontal speed.
                case KEY_NUM8:
                    gameThread.player.speed = 0;
                    gameThread.player.slide = 1;
                    gameThread.player.state = 3;
                    break;
                case KEY_NUM2:
                    gameThread.player.speed = 0;
                    gameThread.player.slide = -1;
                    gameThread.player.state = 3;
                    break;

            }
        }
    }

    // Przywraca wyglad menu.
    public void showMenu()
    {
        // Because gameThread is cleared, a later Back from help returns to the menu instead of the
        // canvas.
        Display.getDisplay(midlet).setCurrent(menuForm);
        gameThread = null;
    }

    // Obsluguje polecenia.
    public void commandAction(Command c, Displayable d)
    {
        // Any exception thrown while handling a command is swallowed, leaving the display as it
        // was when the failure occurred.
        try
        {
            // Play sets showingScores and swaps in cmdHideScore before startGame, which then
            // removes commands according to that flag.
            if (c == cmdPlay)
            {
                Display.getDisplay(midlet).setCurrent(this);
                showingScores = true;
                removeCommand(cmdShowScore);
                addCommand(cmdHideScore);
                startGame();
            }
            else if (c == cmdHelpAlt || c == this.cmdHelp)
            {
                Display.getDisplay(midlet).setCurrent(helpForm);
            }
            else if (c == cmdAuthors)
            {
                Display.getDisplay(midlet).setCurrent(authorsForm);
            }
            //Obsluga formatek
            else if (c == cmdBackFromHelp)
            {
                if (gameThread != null)
                {
                    Display.getDisplay(midlet).setCurrent(this);
                }
                else
                {
                    Display.getDisplay(midlet).setCurrent(menuForm);
                }
            }
            else if (c == cmdBack)
            {
                // Each Back from the authors, end-of-game or top-10 form saves the table, and that
                // save also copies a typed name into names[playerIndex].
                saveScores();
                Display.getDisplay(midlet).setCurrent(menuForm);
            }
            else if (c == cmdHideScore)
            {
                removeCommand(cmdHideScore);
                addCommand(cmdShowScore);
                showingScores = false;
            }
            else if (c == cmdShowScore)
            {
                removeCommand(cmdShowScore);
                addCommand(cmdHideScore);
                showingScores = true;
            }
            else if (c == cmdEndGame)
            {
                // przerywa gre
                GameLoop.state = GameConstants.MODE_END;
                // Setting GameLoop.state to MODE_END ends the game, and the menu is shown while
                // gameThread keeps its value.
                Display.getDisplay(midlet).setCurrent(menuForm);
            }
            else if (c == cmdExit)
            {
                midlet.destroyApp(false);
            }
            else if (c == cmdTop10)
            {
                //formatka top 10
                // get name
                if (playerIndex < scores.length && playerIndex >= 0)
                {
                    // The text field is item 1 of endForm, which recordScore appends only for a
                    // placed score. The index guard skips this read otherwise, for example when
                    // playerIndex is 10 after a score below every entry.
                    names[playerIndex] = ((TextField)endForm.get(1)).getString();
                }

                // The list is rebuilt from scratch on every view, one row per entry, such as "1.
                // Alfa .. 7500".
                for (;topForm.size() != 0;)
                {
                    topForm.delete(0);
                }
                for (int i = 0; i < scores.length; ++i)
                {
                    String item = "";
                    item += (i + 1) + ". ";
                    // The player's own row is marked, for example "3. >Gracz< .. 4100".
                    if (playerIndex == i)
                    {
                        item += ">" + names[i] + "<";
                    }
                    else
                    {
                        item += names[i];
                    }
                    item += " .. " + scores[i] + "\n";
                    topForm.append(item);
                }

                Display.getDisplay(midlet).setCurrent(topForm);
            }
        }
        catch (Exception e)
        {
        }
    }

// Wczytuje wyniki
    void loadScores()
    {
        // Reads the first record of the existing store "mraider"; openRecordStore with false
        // throws when the store is absent, which lands in the catch below.
        RecordStore rs = null;
        try
        {
            // otwiera rekord
            rs = RecordStore.openRecordStore("mraider", false);

            // tworzy obiekty odczytu
            byte[] buffer = rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            // odtwarza dane
            for (int j = 0; j < names.length; ++j)
            {

                // Each entry is a four-byte little-endian score, then one length byte, then that
                // many name bytes. 7500 and "Alfa" are stored as 4C 1D 00 00, then 04, then the
                // four bytes of Alfa.
                int score = bais.read() | (bais.read() << 8) | (bais.read() << 16) | (bais.read() << 24);
                scores[j] = score;
                // A truncated record makes read() return -1, so the array length is negative and
                // the allocation throws, ending the load.
                int len = bais.read();
                byte[] nm = new byte[len];
                bais.read(nm);
                String name = new String(nm);
                names[j] = name;
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            // On any failure the store is closed and deleted. Entries already parsed stay in the
            // arrays, the rest keep their previous values, and the next saveScores creates the
            // store again.
            try
            {
                if (rs != null) rs.closeRecordStore();
                RecordStore.deleteRecordStore("mraider");
            }
            catch (Exception ee)
            {
            }
        }
    }
//Zapisuje wyniki

    void saveScores()
    {
        RecordStore rs = null;
        try
        {
            // tworzy/ otwiera rekord
            rs = RecordStore.openRecordStore("mraider", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // get name
            if (playerIndex < scores.length && playerIndex >= 0)
            {
                // The name typed on the end form replaces the placeholder before the table is
                // written.
                names[playerIndex] = ((TextField)endForm.get(1)).getString();
                System.out.println("SAVE: " + names[playerIndex]);
            }
            // zapisuje tablice do ramek

            for (int i = 0; i < names.length; ++i)
            {
                int score = scores[i];
                // write(int) keeps only the low eight bits, so these shifts emit the score lowest
                // byte first, the order in which loadScores reassembles it.
                baos.write(score & 0xFF);
                baos.write((score >> 8) & 0xFF);
                baos.write((score >> 16) & 0xFF);
                baos.write((score >> 24) & 0xFF);
                // dlugosc w bajtach, tak jak odczytuje loadScores
                byte[] nameBytes = names[i].getBytes();
                // loadScores reads the length back as one unsigned byte, so only name lengths from
                // 0 to 255 round-trip.
                baos.write(nameBytes.length);
                baos.write(nameBytes);
            }

            // zapisuje dane
            byte[] buffer = baos.toByteArray();

            // An empty store gets a new record; otherwise the first enumerated record is
            // overwritten, so the store keeps a single table record.
            if (rs.getNumRecords() < 1)
            {
                rs.addRecord(buffer, 0, buffer.length);
            }
            else
            {
                rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), buffer, 0, buffer.length);
            }
            // zamyka rekord
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            // A failed save closes and deletes the whole store, so the next start falls back to
            // the built-in table.
            try
            {
                if (rs != null) rs.closeRecordStore();
                RecordStore.deleteRecordStore("mraider");
            }
            catch (Exception ee)
            {
            }
        }
    }

    // Przenosi wynik na liste
     
    public void recordScore()
    {
        // szuka miejsca
        int i;
        // Finds the first row whose score is not above the game score, so a tie ranks the new score
        // above the old one; i ends at scores.length when the score is below every entry. With the
        // default table and a score of 4100, i is 2.
        for (i = 0; i < scores.length; ++i)
        {
            if (scores[i] <= GameLoop.score)
            {
                break;
            }
        }
        playerIndex = i;
        // przesuwa wyniki i nazwy
        for (int j = scores.length -1; j > i; j--)
        {
            // Shifting from the bottom up drops the last entry. With i at 2, 4500 stays at row 1,
            // 4000 moves to row 3 and Kappa's 0 falls off. When i equals the length, the loop does
            // not run.
            scores[j] = scores[j-1];
            names[j] = names[j-1];
        }
         
        // endForm is rebuilt so that item 0 is the score and item 1, when present, is the name
        // field that saveScores and the Top10 command read.
        for (;endForm.size()>0;)
        {
            endForm.delete(0);
        }
        endForm.append(new StringItem("Twoj wynik:", "" + GameLoop.score));
        newScoreIndex = i;
        // The placeholder Gracz stays in names[i] until a Back or Top10 command copies the typed
        // text over it.
        if (i < scores.length)
        {
            scores[i] = GameLoop.score;
            names[i] = "Gracz";
            endForm.append(new TextField("Twoje imie:", "Gracz", 20, TextField.ANY));
        }
     
        // pokazuje koniec gry
        Display.getDisplay(midlet).setCurrent(endForm);
    }

    

    
}
