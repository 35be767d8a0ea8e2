package br.garverix.localizacao;

/**
 * Destino da escolha de destino do check-in: uma regiao, um estado ou um pais, ou uma linha de
 * cabecalho ("Regiões", "Estados", "Países").
 */
public class Destino {

    private String nome;

    public Destino(String nome) {
        this.nome = nome;
    }

    public String getNome() {
        return nome;
    }

    @Override
    public String toString() {
        // Header rows carry no marker. They can only be told apart by their name.
        return nome;
    }
}
