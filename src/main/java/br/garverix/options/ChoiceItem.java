package br.garverix.options;

/**
 * Opcao de spinner com um valor inteiro e um texto.
 */
public class ChoiceItem {

    private int value;
    private String label;

    public ChoiceItem(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // Spinners show the label; callers read the selection back through getValue().
        return label;
    }
}
