package ZalteTra;

/**
 * Keys for accessing the stored path and file pattern
 * and current file name in File Reader
 */
public enum Key {
    IN_TRAINING("INPUT_TRAINING"),
    IN_ANALYSIS("IN_ANALYSIS"),
    GT_DIR("LABEL_DIR"),
    CLASSIFIER_NAME("CLASSIFIER_NAME"),
    OUTPUT("OUTPUT_DIR");

    private final String text;

    Key(final String text) {
        this.text = text;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return text;
    }
}
