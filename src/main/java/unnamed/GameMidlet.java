package unnamed;

/**
 * The MIDlet the host starts.
 */
public class GameMidlet extends AppMidlet {

    public GameMidlet() {
        // The GameRoot canvas is made here and handed to AppMidlet.
        super(new GameRoot());
    }
}
