package br.garverix.localizacao;

import java.util.ArrayList;
import java.util.ListIterator;

public class EstadoNomeProvider {

    private ArrayList<Estado2> estados;

    public EstadoNomeProvider(){
        estados = new ArrayList<>();
        estados.add(new Estado2("AC", "Acre"));
        estados.add(new Estado2("AL", "Alagoas"));
        estados.add(new Estado2("AM", "Amazonas"));
        estados.add(new Estado2("AP", "Amapá"));
        estados.add(new Estado2("BA", "Bahia"));
        estados.add(new Estado2("CE", "Ceará"));
        estados.add(new Estado2("DF", "Distrito Federal"));
        estados.add(new Estado2("ES", "Espírito Santo"));
        estados.add(new Estado2("GO", "Goiás"));
        estados.add(new Estado2("MA", "Maranhão"));
        estados.add(new Estado2("MT", "Mato Grosso"));
        estados.add(new Estado2("MS", "Mato Grosso do Sul"));
        estados.add(new Estado2("MG", "Minas Gerais"));
        estados.add(new Estado2("PA", "Pará"));
        estados.add(new Estado2("PB", "Paraíba"));
        estados.add(new Estado2("PR", "Paraná"));
        estados.add(new Estado2("PE", "Pernambuco"));
        estados.add(new Estado2("PI", "Piauí"));
        estados.add(new Estado2("RJ", "Rio de Janeiro"));
        estados.add(new Estado2("RN", "Rio Grande do Norte"));
        estados.add(new Estado2("RO", "Rondônia"));
        estados.add(new Estado2("RS", "Rio Grande do Sul"));
        estados.add(new Estado2("RR", "Roraima"));
        estados.add(new Estado2("SC", "Santa Catarina"));
        estados.add(new Estado2("SE", "Sergipe"));
        estados.add(new Estado2("SP", "São Paulo"));
        estados.add(new Estado2("TO", "Tocantins"));
        estados.add(new Estado2("AR", "Argentina"));
        estados.add(new Estado2("BO", "Bolívia"));
        estados.add(new Estado2("CL", "Chile"));
        estados.add(new Estado2("CO", "Colômbia"));
        estados.add(new Estado2("EC", "Equador"));
        estados.add(new Estado2("PY", "Paraguai"));
        estados.add(new Estado2("PE", "Perú"));
        estados.add(new Estado2("UY", "Uruguai"));
        estados.add(new Estado2("VE", "Venezuela"));
    }

    public String findNomeBySigla(String sigla){
        String nome = null;
        ListIterator<Estado2> estadosIterator = estados.listIterator();
        while(estadosIterator.hasNext()){
            if(estados.get(estadosIterator.nextIndex()).getSigla().equals(sigla)){
                nome = estados.get(estadosIterator.previousIndex()+1).getNome();
            }
            estadosIterator.next();
        }
        return nome;
    }

    public String findSiglaByNome(String nome){
        String sigla = null;
        ListIterator<Estado2> estadosIterator = estados.listIterator();
        while(estadosIterator.hasNext()){
            if(estados.get(estadosIterator.nextIndex()).getNome().equals(nome)){
                sigla = estados.get(estadosIterator.previousIndex()+1).getSigla();
            }
            estadosIterator.next();
        }
        return sigla;
    }

}
