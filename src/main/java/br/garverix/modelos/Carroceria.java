package br.garverix.modelos;

/**
 * Carroceria do no "dados/carrocerias" do Firebase (codcarroceria, nome). Os cabecalhos "Aberta",
 * "Fechada" e "Especial" vem com codigo "-1".
 */
public class Carroceria {

    /**
     * A String, so headers are detected by comparing with "-1".
     */
    private String codigo;
    private String nome;

    public Carroceria(String codigo, String nome) {
        this.codigo = codigo;
        this.nome = nome;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    @Override
    public String toString() {
        return nome;
    }
}
