/*
 * Holds one phone number string taken from the first constructor argument; extra arguments are
 * ignored, and passing none throws.
 */
package br.garverix.construtores;

public class Telefone {
    String telefone;

    public Telefone(String... strings) {
        this.telefone = strings[0];
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }
}
