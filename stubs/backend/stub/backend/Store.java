/*
 * Stand-in for the app's backend (the company server behind ServerConfig.getBaseUrl()).
 * The in-memory state of the stand-in: what the seed file holds, plus what the app changes at run time.
 */
package stub.backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class Config { public int checkinHoras = 24; public String mapalistagem = "2", atendimento = "1", bannerurl = "", altura = "0"; }

    public static class Cidade { public int id, estado; public String nome, uf; public double lat, lng; }

    public static class Telefone { public String numero, tipo, operadora, ddi; }

    public static class Checkin { public int cidade; public String origem = "", destino = ""; public long inicio; }

    public static class Motorista {
        public String placa, senha, email, nome, pais, cidade, estado;
        public List<String> tokens = new ArrayList<>();
        public List<Telefone> telefones = new ArrayList<>();
        public String tipoveiculo, carroceria, rastreador, marca, modelo, ano, antt, cnh, seguro, permissionado, filtroFretes;
        public String cpf = "", endereco = "", nascimento = "", curriculo = "2";
        public List<String> cartoes = new ArrayList<>();
        public boolean repomAtivo;
        public String repomDigitos = "", repomCpf = "";
        public Checkin checkin;
        // run-time only
        public transient String[] keys;
        public transient String smsCodigo, regId;
        public transient List<String> avisosDesativados = new ArrayList<>(), notificacoesDesligadas = new ArrayList<>(),
                candidaturas = new ArrayList<>();
        public transient Map<String, byte[]> fotos = new HashMap<>();
        public transient Map<String, String> ultimaNotificacao = new LinkedHashMap<>();
    }

    public static class Frete {
        public String id, carga, empresaNome, imagem, preco, peso, veiculo, carroceria, telefone, observacao;
        public int origem, destino, minutos;
        public boolean agenciamento, complemento;
        public transient long publicado;
    }

    public static class Setor { public String id, nome; }

    public static class Empresa {
        public String token, empresa, setor, site, telefone1, telefone2, celular, contato1, contato2, contato3, endereco, whatsapp, nextel;
        public int cidade;
    }

    public static class Vaga {
        public String idoferta, empresa, carroceria, veiculo, descricaoveiculo, description, datahora, contato, telefone,
                socnpj, cartao, rastreador, tiporastreador, autonomoconcorre;
        public int cidade, views, concorrentes;
    }

    public static class Cartao { public String codcartao, nome, tipo, logo, status; }

    public static class ContaRepom { public String numero, cpf, saldototal, saldosaque, saldotransferencia, idconta, tipo, bandeira; }

    public static class Aviso {
        public String codaviso, titulo, descricao, botao1, botao1_acao, botao2, botao2_acao, imagem, background, colortextbuttons, colortexttitle;
    }

    public static class TipoNotificacao { public String codtype, nome, descricao; }

    public static class Denuncia { public String placa, frete, tipo, mensagem; }

    public Config config = new Config();
    public List<Cidade> cidades = new ArrayList<>();
    public List<Motorista> motoristas = new ArrayList<>();
    public List<Frete> fretes = new ArrayList<>();
    public List<Setor> setores = new ArrayList<>();
    public List<Empresa> empresas = new ArrayList<>();
    public List<Vaga> vagas = new ArrayList<>();
    public List<Cartao> cartoes = new ArrayList<>();
    public List<ContaRepom> repom = new ArrayList<>();
    public List<Aviso> avisos = new ArrayList<>();
    public List<TipoNotificacao> tiposNotificacao = new ArrayList<>();
    public transient List<Denuncia> denuncias = new ArrayList<>();
    /** What dadosusuario sent (device and phone values), by plate. */
    public transient Map<String, Map<String, String>> dispositivos = new HashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Reads the seed file; check-ins and freight ages in it count from now. */
    public static Store load(Path seed) throws IOException {
        Store s = new Gson().fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), Store.class);
        long now = System.currentTimeMillis();
        for (Frete f : s.fretes) f.publicado = now - f.minutos * 60_000L;
        for (Motorista m : s.motoristas) if (m.checkin != null) { m.checkin.inicio = now; m.keys = novasChaves(); }
        return s;
    }

    public static String aleatorio(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String[] novasChaves() { return new String[]{aleatorio(8), aleatorio(8), aleatorio(8)}; }

    public static String soDigitos(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    public static String placaNormal(String p) { return p == null ? "" : p.toUpperCase().replaceAll("[^A-Z0-9]", ""); }

    public Motorista porToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Motorista m : motoristas) if (m.tokens.contains(token)) return m;
        return null;
    }

    public Motorista porPlaca(String placa) {
        String p = placaNormal(placa);
        for (Motorista m : motoristas) if (placaNormal(m.placa).equals(p) && !p.isEmpty()) return m;
        return null;
    }

    public String novoToken(Motorista m) {
        String t = aleatorio(16);
        m.tokens.add(t);
        return t;
    }

    public Cidade cidade(String id) {
        try { return cidade(Integer.parseInt(id.trim())); } catch (RuntimeException e) { return null; }
    }

    public Cidade cidade(int id) {
        for (Cidade c : cidades) if (c.id == id) return c;
        return null;
    }

    public static String rotulo(Cidade c) { return c == null ? "" : c.nome + "/" + c.uf; }

    /** Great-circle distance in km (haversine). */
    public static double km(Cidade a, Cidade b) {
        double r = 6371, dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    /** The check-in still in force, or null; an expired one is dropped. */
    public Checkin checkinAtivo(Motorista m) {
        if (m.checkin != null && System.currentTimeMillis() - m.checkin.inicio >= config.checkinHoras * 3_600_000L) m.checkin = null;
        return m.checkin;
    }

    public String[] chaves(Motorista m) {
        if (m.keys == null) m.keys = novasChaves();
        return m.keys;
    }

    public Empresa empresa(String token) {
        for (Empresa e : empresas) if (e.token.equals(token)) return e;
        return null;
    }

    public String setorNome(String id) {
        for (Setor s : setores) if (s.id.equals(id)) return s.nome;
        return "";
    }

    public Vaga vaga(String id) {
        for (Vaga v : vagas) if (v.idoferta.equals(id)) return v;
        return null;
    }

    public Frete frete(String id) {
        for (Frete f : fretes) if (f.id.equals(id)) return f;
        return null;
    }

    public Cartao cartao(String cod) {
        for (Cartao c : cartoes) if (c.codcartao.equals(cod)) return c;
        return null;
    }

    public static String nacionalidade(String pais) {
        if ("Brasil".equalsIgnoreCase(pais)) return "brasileiro";
        if ("Argentina".equalsIgnoreCase(pais)) return "argentino";
        return pais == null ? "" : pais.toLowerCase();
    }
}
