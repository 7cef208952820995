package com.sollario.reader_sdk.component.styling;

/**
 * A named colour of the reader's style, with its colour for the dark theme.
 */
public class PSColor {
    private final String name;
    private final int colour;
    private final Integer darkColour;

    private PSColor(String name, int colour, Integer darkColour) {
        this.name = name;
        this.colour = colour;
        this.darkColour = darkColour;
    }

    public String getName() { return name; }

    public int getColour() { return colour; }

    /** The colour in the dark theme: its own dark colour, else the normal one. */
    public int getDarkColour() { return darkColour != null ? darkColour : colour; }

    public static class PSColorBuilder {
        private final String name;
        private final int colour;
        private Integer darkColour;

        public PSColorBuilder(String name, int colour) {
            this.name = name;
            this.colour = colour;
        }

        public PSColorBuilder addDarkStyle(int darkColour) {
            this.darkColour = darkColour;
            return this;
        }

        public PSColor build() {
            return new PSColor(name, colour, darkColour);
        }
    }
}
