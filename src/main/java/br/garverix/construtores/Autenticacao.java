/*
 * Declares two private strings, placa and senha, with no constructor or accessors to reach them.
 */
package br.garverix.construtores;

public class Autenticacao {
    private String placa;
    private String senha;
}
