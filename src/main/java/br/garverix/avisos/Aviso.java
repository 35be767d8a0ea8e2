/*
 * Holds one notice as eleven strings, set once in the constructor and only read afterwards through
 * getters. No values are parsed or checked here: colours, links and the image address stay as
 * plain text for the screen that shows the notice.
 */
package br.garverix.avisos;

/**
 * Aviso da action "avisos", na ordem das tags: codaviso, titulo, descricao, botao1, botao1_acao,
 * botao2, botao2_acao, imagem, background, colortextbuttons, colortexttitle.
 */
public class Aviso {

    private String id;
    private String title;
    private String description;
    private String buttonOneText;
    /**
     * Target of the first button, paired with buttonOneText; both buttons follow the same
     * text-and-link pattern.
     */
    private String buttonOneLink;
    private String buttonTwoText;
    private String buttonTwoLink;
    private String imageUrl;
    /**
     * Kept as raw text; converting it to a colour happens wherever the notice is drawn.
     */
    private String backgroundColor;
    private String colorTextButtons;
    private String colorTextTitle;

    /**
     * Arguments are positional strings of the same type, so a caller that swaps two of them
     * compiles and just puts the value in the wrong field; keep the order of the tags listed
     * above.
     */
    public Aviso(String id, String title, String description, String buttonOneText, String buttonOneLink, String buttonTwoText, String buttonTwoLink, String imageUrl, String backgroundColor, String colorTextButtons, String colorTextTitle) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.buttonOneText = buttonOneText;
        this.buttonOneLink = buttonOneLink;
        this.buttonTwoText = buttonTwoText;
        this.buttonTwoLink = buttonTwoLink;
        this.imageUrl = imageUrl;
        this.backgroundColor = backgroundColor;
        this.colorTextButtons = colorTextButtons;
        this.colorTextTitle = colorTextTitle;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonOneText() {
        return buttonOneText;
    }

    public String getButtonOneLink() {
        return buttonOneLink;
    }

    public String getButtonTwoText() {
        return buttonTwoText;
    }

    public String getButtonTwoLink() {
        return buttonTwoLink;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getColorTextButtons() {
        return colorTextButtons;
    }

    public String getColorTextTitle() {
        return colorTextTitle;
    }
}
