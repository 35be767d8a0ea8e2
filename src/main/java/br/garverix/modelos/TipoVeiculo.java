/*
 * Vehicle type with an id and a name. A no-argument instance exists to call listar(), which builds
 * a new list on each call.
 */
package br.garverix.modelos;

import java.util.ArrayList;

/**
 * Tipo de veiculo. listar() devolve os tipos agrupados sob os cabecalhos "Pesados", "Médios" e
 * "Leves" (id -1, o ListPickerDialog os mostra como separadores).
 */
public class TipoVeiculo {

    private int id;
    private String nome;

    public TipoVeiculo() {
    }

    public TipoVeiculo(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    /**
     * Header rows carry id -1 and the real types run 1-11 in order, so list position is not the
     * id. For example, Bitruck sits at position 7 with id 6, after the "Pesados" and "Médios"
     * headers. Callers must check for -1 before using an id.
     */
    public ArrayList<TipoVeiculo> listar() {
        ArrayList<TipoVeiculo> tipos = new ArrayList<>();
        tipos.add(new TipoVeiculo(-1, "Pesados"));
        tipos.add(new TipoVeiculo(1, "Bitrem"));
        tipos.add(new TipoVeiculo(2, "Carreta"));
        tipos.add(new TipoVeiculo(3, "Carreta LS"));
        tipos.add(new TipoVeiculo(4, "Rodotrem"));
        tipos.add(new TipoVeiculo(5, "Vanderléia"));
        tipos.add(new TipoVeiculo(-1, "Médios"));
        tipos.add(new TipoVeiculo(6, "Bitruck"));
        tipos.add(new TipoVeiculo(7, "Truck"));
        tipos.add(new TipoVeiculo(-1, "Leves"));
        tipos.add(new TipoVeiculo(8, "3/4"));
        tipos.add(new TipoVeiculo(9, "Fiorino"));
        tipos.add(new TipoVeiculo(10, "Toco"));
        tipos.add(new TipoVeiculo(11, "VLC"));
        return tipos;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    @Override
    public String toString() {
        // Returns null on an instance made with the no-argument constructor.
        return nome;
    }
}
