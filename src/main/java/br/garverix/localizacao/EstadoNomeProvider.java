/*
 * Maps two-letter codes to place names and back by a linear search over a fixed list built in the
 * constructor. The list holds the Brazilian states and the Federal District, followed by several
 * South American countries. Both lookups walk the list from front to back and compare with equals.
 * They return null when nothing matches, including when the argument is null.
 */
package br.garverix.localizacao;

import java.util.ArrayList;
import java.util.ListIterator;

public class EstadoNomeProvider {

    /**
     * Filled only by the constructor; its order decides which entry a duplicated code resolves to.
     */
    private ArrayList<Estado> estados;

    /**
     * Builds 36 entries: 27 Brazilian codes, then nine countries. "PE" appears twice, at positions
     * 16 and 33 counting from zero.
     */
    public EstadoNomeProvider(){
        estados = new ArrayList<>();
        estados.add(new Estado("AC", "Acre"));
        estados.add(new Estado("AL", "Alagoas"));
        estados.add(new Estado("AM", "Amazonas"));
        estados.add(new Estado("AP", "Amapá"));
        estados.add(new Estado("BA", "Bahia"));
        estados.add(new Estado("CE", "Ceará"));
        estados.add(new Estado("DF", "Distrito Federal"));
        estados.add(new Estado("ES", "Espírito Santo"));
        estados.add(new Estado("GO", "Goiás"));
        estados.add(new Estado("MA", "Maranhão"));
        estados.add(new Estado("MT", "Mato Grosso"));
        estados.add(new Estado("MS", "Mato Grosso do Sul"));
        estados.add(new Estado("MG", "Minas Gerais"));
        estados.add(new Estado("PA", "Pará"));
        estados.add(new Estado("PB", "Paraíba"));
        estados.add(new Estado("PR", "Paraná"));
        estados.add(new Estado("PE", "Pernambuco"));
        estados.add(new Estado("PI", "Piauí"));
        estados.add(new Estado("RJ", "Rio de Janeiro"));
        estados.add(new Estado("RN", "Rio Grande do Norte"));
        estados.add(new Estado("RO", "Rondônia"));
        estados.add(new Estado("RS", "Rio Grande do Sul"));
        estados.add(new Estado("RR", "Roraima"));
        estados.add(new Estado("SC", "Santa Catarina"));
        estados.add(new Estado("SE", "Sergipe"));
        estados.add(new Estado("SP", "São Paulo"));
        estados.add(new Estado("TO", "Tocantins"));
        estados.add(new Estado("AR", "Argentina"));
        estados.add(new Estado("BO", "Bolívia"));
        estados.add(new Estado("CL", "Chile"));
        estados.add(new Estado("CO", "Colômbia"));
        estados.add(new Estado("EC", "Equador"));
        estados.add(new Estado("PY", "Paraguai"));
        estados.add(new Estado("PE", "Perú"));
        estados.add(new Estado("UY", "Uruguai"));
        estados.add(new Estado("VE", "Venezuela"));
    }

    public String findNomeBySigla(String sigla){
        String nome = null;
        ListIterator<Estado> estadosIterator = estados.listIterator();
        while(estadosIterator.hasNext()){
            // nextIndex() is the index of the element the iterator has not yet passed, and
            // previousIndex()+1 equals it, so both get calls read the same entry; next() below
            // only advances the cursor.
            if(estados.get(estadosIterator.nextIndex()).getSigla().equals(sigla)){
                nome = estados.get(estadosIterator.previousIndex()+1).getNome();
                // "PE" is both Pernambuco and Perú: the state, listed first, wins.
                break;
            }
            estadosIterator.next();
        }
        return nome;
    }

    /**
     * Scans the whole list with no early exit, so if two entries shared a name the later one would
     * be returned; the listed names are all distinct, e.g. "Paraná" yields "PR".
     */
    public String findSiglaByNome(String nome){
        String sigla = null;
        ListIterator<Estado> estadosIterator = estados.listIterator();
        while(estadosIterator.hasNext()){
            if(estados.get(estadosIterator.nextIndex()).getNome().equals(nome)){
                sigla = estados.get(estadosIterator.previousIndex()+1).getSigla();
            }
            estadosIterator.next();
        }
        return sigla;
    }

}
