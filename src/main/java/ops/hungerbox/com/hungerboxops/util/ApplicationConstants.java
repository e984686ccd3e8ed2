package ops.hungerbox.com.hungerboxops.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Values shared by the card mapping screens.
 */
public class ApplicationConstants {

    /**
     * The card types a tapped card can be registered as. "hb_card" needs the printed 8 digit card
     * number and "sticker" gets a generated one.
     */
    public static List<CardType> cardTypeArrayList = new ArrayList<>(Arrays.asList(
            new CardType("hb_card", "HB Card"),
            new CardType("sticker", "Sticker"),
            new CardType("hb_smart_card", "Smart Card")));

    /**
     * A card type: the name sent to the server and the label shown in the spinner.
     */
    public static class CardType {
        public String name;
        private String label;

        CardType(String name, String label) {
            this.name = name;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
