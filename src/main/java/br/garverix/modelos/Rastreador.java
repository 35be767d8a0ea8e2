/*
 * Yes/no answer with an integer id, used through toString as list items. A no-argument instance
 * exists only to call listar(), which builds both options with "Sim" at position 0.
 */
package br.garverix.modelos;

import java.util.ArrayList;

/**
 * Resposta a "possui rastreador?": 1 Sim, 0 Nao.
 */
public class Rastreador {

    private int id;
    private String nome;

    public Rastreador() {
    }

    public Rastreador(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public ArrayList<Rastreador> listar() {
        ArrayList<Rastreador> opcoes = new ArrayList<>();
        opcoes.add(new Rastreador(1, "Sim"));
        opcoes.add(new Rastreador(0, "Não"));
        return opcoes;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return nome;
    }
}
