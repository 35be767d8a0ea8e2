/*
 * Holds filter settings: numeric raio, price and position values, an agenciamento flag, and
 * strings for descricao, idCheckin, region, state and total fretes. A Filtro built with the empty
 * constructor has Java defaults (0, false, null). removeAllData puts in a different set of
 * defaults, so code that expects those values must call it first.
 */
package br.garverix.construtores;

public class Filtro {
    private int raio;
    private int posicaoDestino;
    private int posAgenc;
    private int fComplemento;
    private int preco;
    private boolean agenciamento;
    private String descricao;
    private String idCheckin;
    private String codRegiao;
    private String codEstado;
    private String totalFretes;

    public void setTotalFretes(String totalFretes) {
        this.totalFretes = totalFretes;
    }

    public String getTotalFretes() {
        return totalFretes;
    }

    public void setCodRegiao(String codRegiao) {
        this.codRegiao = codRegiao;
    }

    public void setCodEstado(String codEstado) {
        this.codEstado = codEstado;
    }

    public String getCodRegiao() {
        return codRegiao;
    }

    public String getCodEstado() {
        return codEstado;
    }

    public Filtro(){}

    public void setRaio(int raio) {
        this.raio = raio;
    }

    public void setPosicaoDestino(int posicaoDestino) {
        this.posicaoDestino = posicaoDestino;
    }

    public void setPosAgenc(int posAgenc) {
        this.posAgenc = posAgenc;
    }

    public void setfComplemento(int fComplemento) {
        this.fComplemento = fComplemento;
    }

    public void setPreco(int preco) {
        this.preco = preco;
    }

    public void setAgenciamento(boolean agenciamento) {
        this.agenciamento = agenciamento;
    }

    public int getRaio() {
        return raio;
    }

    public int getPosicaoDestino() {
        return posicaoDestino;
    }

    public int getPosAgenc() {
        return posAgenc;
    }

    public int getfComplemento() {
        return fComplemento;
    }

    public int getPreco() {
        return preco;
    }

    public boolean isAgenciamento() {
        return agenciamento;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setIdCheckin(String idCheckin) {
        this.idCheckin = idCheckin;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getIdCheckin() {
        return idCheckin;
    }

    /**
     * Resets every field: raio becomes 80, agenciamento becomes true, codRegiao and codEstado
     * become "-1", the positions and preco become 0, and the three other strings become empty, not
     * null.
     */
    public void removeAllData(){
        descricao = "";
        idCheckin = "";
        raio = 80;
        posicaoDestino = 0;
        posAgenc = 0;
        fComplemento = 0;
        preco = 0;
        agenciamento = true;
        // Uses the string "-1", not an int, so checks on these codes must compare strings.
        codRegiao="-1";
        codEstado="-1";
        totalFretes="";
    }
}
