/*
 * Holds one balance reply as plain strings. The constructor takes all ten values, and there are no
 * setters, so nothing changes after construction. Five values are exposed through getters, and the
 * three balance getters use names that differ from their fields.
 */
package br.garverix.repom;

/**
 * Resposta da action "repom" (saldo do cartao Repom). sucesso vazio = consulta sem resultado.
 */
public class RepomSaldo {

    private String sucesso;
    private String mensagem;
    private String cartao;
    private String saldoSaque;
    private String saldoTotal;
    private String saldoTransferencia;
    private String tipo;
    private String idConta;
    private String cpf;
    private String cartaoBandeira;

    /**
     * All ten parameters are String, so the argument order is the only guard. Swapping saldoSaque
     * and saldoTotal compiles but exchanges the two balances seen by callers.
     */
    public RepomSaldo(String sucesso, String mensagem, String cartao, String saldoSaque, String saldoTotal,
                      String saldoTransferencia, String tipo, String idConta, String cpf, String cartaoBandeira) {
        this.sucesso = sucesso;
        this.mensagem = mensagem;
        this.cartao = cartao;
        this.saldoSaque = saldoSaque;
        this.saldoTotal = saldoTotal;
        this.saldoTransferencia = saldoTransferencia;
        this.tipo = tipo;
        this.idConta = idConta;
        this.cpf = cpf;
        this.cartaoBandeira = cartaoBandeira;
    }

    public String getSucesso() {
        return sucesso;
    }

    public String getMensagem() {
        return mensagem;
    }

    // saldototal
    public String getSaldoAtual() {
        return saldoTotal;
    }

    // saldosaque
    public String getDisponivelSaque() {
        return saldoSaque;
    }

    // saldotransferencia
    public String getDisponivelTransferencia() {
        return saldoTransferencia;
    }
}
