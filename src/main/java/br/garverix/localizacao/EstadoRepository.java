package br.garverix.localizacao;

import java.util.ArrayList;

/**
 * Estados brasileiros e paises. Os ids sao os codigos de estado/pais dos municipios do CityCatalog
 * (1-27 os estados, 28-40 os paises). Cada chamada monta a lista de novo, sempre na mesma ordem.
 */
public class EstadoRepository {

    // os 27 estados brasileiros (a escolha de estado do Cadastro)
    public ArrayList<Estado> listar() {
        // Ordered by name, so ids do not follow position. For example, AP is 27 and PR is 17.
        // Never use the index as the id.
        ArrayList<Estado> estados = new ArrayList<>();
        estados.add(new Estado(1, "AC", "Acre"));
        estados.add(new Estado(2, "AL", "Alagoas"));
        estados.add(new Estado(27, "AP", "Amapá"));
        estados.add(new Estado(3, "AM", "Amazonas"));
        estados.add(new Estado(4, "BA", "Bahia"));
        estados.add(new Estado(5, "CE", "Ceará"));
        estados.add(new Estado(6, "DF", "Distrito Federal"));
        estados.add(new Estado(7, "ES", "Espírito Santo"));
        estados.add(new Estado(8, "GO", "Goiás"));
        estados.add(new Estado(9, "MA", "Maranhão"));
        estados.add(new Estado(12, "MT", "Mato Grosso"));
        estados.add(new Estado(11, "MS", "Mato Grosso do Sul"));
        estados.add(new Estado(10, "MG", "Minas Gerais"));
        estados.add(new Estado(13, "PA", "Pará"));
        estados.add(new Estado(14, "PB", "Paraíba"));
        estados.add(new Estado(17, "PR", "Paraná"));
        estados.add(new Estado(15, "PE", "Pernambuco"));
        estados.add(new Estado(16, "PI", "Piauí"));
        estados.add(new Estado(18, "RJ", "Rio de Janeiro"));
        estados.add(new Estado(19, "RN", "Rio Grande do Norte"));
        estados.add(new Estado(22, "RS", "Rio Grande do Sul"));
        estados.add(new Estado(20, "RO", "Rondônia"));
        estados.add(new Estado(21, "RR", "Roraima"));
        estados.add(new Estado(23, "SC", "Santa Catarina"));
        estados.add(new Estado(25, "SP", "São Paulo"));
        estados.add(new Estado(24, "SE", "Sergipe"));
        estados.add(new Estado(26, "TO", "Tocantins"));
        return estados;
    }

    /**
     * Lista dos spinners e da escolha de estado da Localizacao: o "Selecione" na posicao 0, o
     * cabecalho "Estados", os estados, o cabecalho "Países" e os paises (sem sigla).
     */
    public ArrayList<Estado> getEstados() {
        ArrayList<Estado> estados = new ArrayList<>();
        // The result has 40 entries. Position 0 is "Selecione", the headers are at 1 and 29,
        // states are 2-28 and countries are 30-39. The sigla is "" for everything except states.
        estados.add(new Estado(-1, "", "Selecione um estado"));
        estados.add(new Estado(-1, "", "Estados"));
        estados.addAll(listar());
        estados.add(new Estado(-1, "", "Países"));
        for (Country pais : new CountryRepository().listar()) {
            estados.add(new Estado(pais.getId(), "", pais.getNome()));
        }
        return estados;
    }

    // posicao do nome em getEstados(); 0 (o "Selecione") quando nao existe
    public int getPosition(String nome) {
        // Rebuilds the whole list on every call. The match is exact and case-sensitive, so "sao
        // paulo" returns 0, the same value as "Selecione".
        ArrayList<Estado> estados = getEstados();
        for (int i = 0; i < estados.size(); i++) {
            if (estados.get(i).getNome().equals(nome)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Siglas dos estados de uma regiao, separadas por virgula: 1 Norte, 2 Nordeste,
     * 3 Centro-Oeste, 4 Sudeste, 5 Sul. Outro id devolve null.
     */
    public String getUfsPorId(int id) {
        // These region ids are their own numbering and are unrelated to Estado ids.
        switch (id) {
            case 1:
                return "AC,AP,AM,PA,RO,RR,TO";
            case 2:
                return "AL,BA,CE,MA,PB,PE,PI,RN,SE";
            case 3:
                return "DF,GO,MT,MS";
            case 4:
                return "ES,MG,RJ,SP";
            case 5:
                return "PR,RS,SC";
            default:
                return null;
        }
    }
}
