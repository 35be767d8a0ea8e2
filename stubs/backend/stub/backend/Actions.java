/*
 * Stand-in for the app's backend (the company server behind ServerConfig.getBaseUrl()).
 * Answers one request to webservice/android/android.php?action=... (and the web map page) from the Store, in the
 * format the app's task for that action parses: XML under one root, or JSON where the task uses Gson.
 * Token-bound actions answer <acesso>0</acesso> ({"acesso":"0"} in JSON) for a token the stand-in didn't issue.
 * Freight filter values: ag "false" leaves out agenciamento freights; complemento 1 = only complemento loads,
 * 2 = only full loads; preco 1 = only freights with a price, 2 = only "a combinar"; uf = a state id or UF of the
 * destination; ufs = UFs (or state ids) of the destination, any separators. pg is an offset, pages of 10.
 * On/off actions (curriculoonoff, notificationchoose) take actionCompat "ativar" / "desativar".
 */
package stub.backend;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.BackendServer.Reply;
import stub.backend.Store.*;

class Actions {

    private static final String SEM_IMAGEM = "http://www.cargovia.example/painel/android/uploads/";

    private final BackendServer server;
    private final Store s;
    private final Map<String, String> q;
    private final String base;
    private final Motorista m;

    Actions(BackendServer server, Store s, Map<String, String> q, String base) {
        this.server = server; this.s = s; this.q = q; this.base = base;
        this.m = s.porToken(q.containsKey("tokenVeiculo") ? q.get("tokenVeiculo") : q.get("token"));
    }

    private String p(String k) { String v = q.get(k); return v == null ? "" : v.trim(); }

    private static boolean vazio(String v) { return v == null || v.isEmpty() || v.equals("null") || v.equals("-1"); }

    private static int num(String v, int padrao) {
        try { return (int) Double.parseDouble(v); } catch (RuntimeException e) { return padrao; }
    }

    // ---- answers ----

    static class Xml {
        final StringBuilder sb = new StringBuilder();
        Xml t(String tag, Object v) {
            String x = v == null ? "" : String.valueOf(v);
            x = x.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append('<').append(tag).append('>').append(x).append("</").append(tag).append('>');
            return this;
        }
        Xml abre(String tag) { sb.append('<').append(tag).append('>'); return this; }
        Xml fecha(String tag) { sb.append("</").append(tag).append('>'); return this; }
    }

    private Xml ok() { return new Xml().t("acesso", "1"); }

    private static Reply xml(Xml x) {
        return Reply.of("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><retorno>" + x.sb + "</retorno>");
    }

    private static Reply xml(String status, String mensagem) { return xml(new Xml().t("acesso", "1").t("status", status).t("mensagem", mensagem)); }

    private static Reply semAcesso() {
        return xml(new Xml().t("acesso", "0").t("status", "0").t("mensagem", "Sessão expirada. Entre novamente."));
    }

    private static Reply json(Object o) { return Reply.of("application/json", new Gson().toJson(o)); }

    private static Map<String, Object> mapa(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1] == null ? null : kv[i + 1] instanceof List ? kv[i + 1] : String.valueOf(kv[i + 1]));
        return r;
    }

    private static Reply html(String titulo, String corpo) {
        return Reply.of("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + titulo + "</title></head><body style=\"margin:0;font-family:sans-serif\">" + corpo + "</body></html>");
    }

    // ---- dispatch ----

    Reply run(String contentType, byte[] body) {
        String a = p("action");
        boolean livre = Arrays.asList("login", "verifica_placa", "cadastra_veiculo", "recuperar", "enviasms",
                "verificatokensms", "dadosusuario", "remove").contains(a);
        if (!livre && m == null) {
            switch (a) {
                case "fretes": return json(mapa("acesso", "0", "total", "0", "checkin", "", "cargasList", new ArrayList<>()));
                case "maindata": return Reply.of("application/json", ""); // no session: MainDataTask goes to the opening screen
                case "vagasagregamento": case "vagasconcorridas": case "vagadetalhes": case "concorrervaga":
                case "curriculodetalhes": return json(mapa("acesso", "0"));
                case "notificationchoose": return json(mapa("acesso", "0", "dados", new ArrayList<>()));
                case "curriculoonoff": case "docupload": return Reply.of("text/plain", "");
                case "viewerfoto": return html("Documento", "<p>Sessão expirada.</p>");
                case "registrationid": return xml(new Xml().t("acesso", "0").t("status", "Error"));
                default: return semAcesso();
            }
        }
        switch (a) {
            case "login": return login();
            case "verifica_placa": return verificaPlaca();
            case "cadastra_veiculo": return cadastraVeiculo();
            case "recuperar": return recuperar();
            case "enviasms": return enviaSms();
            case "verificatokensms": return verificaTokenSms();
            case "alterarsenha": return alterarSenha(p("psenha"), p("ssenha"), null);
            case "alterarsenhalogado": return alterarSenha(p("novasenha"), p("novasenha"), p("senhaatual"));
            case "novotoken": return xml(ok().t("token", s.novoToken(m)).t("placa", placaSessao(m)));
            case "registrationid": return registrationId();
            case "update": m.tokens.remove(p("token")); if (p("gcmId").equals(m.regId)) m.regId = null; return xml("1", ""); // logout
            case "remove": return remove();
            case "dadosusuario": return dadosUsuario();
            case "checkin_status": return checkinStatus();
            case "checkin": return checkin();
            case "checkout": return checkout();
            case "maindata": return mainData();
            case "avisos": return avisos();
            case "avisos_desativa": return avisosDesativa();
            case "fretes": return fretes();
            case "fretedetalhes": return freteDetalhes();
            case "mapa": return mapaFretes();
            case "denuncie": return denuncie();
            case "empresas": return empresas();
            case "empresas_detalhes": return empresaDetalhes();
            case "cartoes": return cartoes();
            case "alterardadoscartoes": return alterarCartoes();
            case "getcpf": return xml(ok().t("cpf", m.cpf));
            case "repom": return repom();
            case "vagasagregamento": return vagas(false);
            case "vagasconcorridas": return vagas(true);
            case "vagadetalhes": return vagaDetalhes();
            case "concorrervaga": return concorrerVaga();
            case "curriculodetalhes": return curriculoDetalhes();
            case "curriculoonoff": return curriculoOnOff();
            case "cadastracurriculo": return cadastraCurriculo();
            case "docupload": return docUpload(contentType, body);
            case "deletedoc": return xml(m.fotos.remove(p("image").replace(".jpg", "")) != null ? "1" : "0", "");
            case "linksdocumentos": return linksDocumentos();
            case "viewerfoto": return viewerFoto();
            case "alterarpessoais": return alterarPessoais();
            case "dadosveiculo": return dadosVeiculo();
            case "alterarveiculo": return alterarVeiculo();
            case "alterartelefones": return alterarTelefones();
            case "excluir_veiculo": return excluirVeiculo();
            case "notificationchoose": return notificationChoose();
            case "notificationutils": m.ultimaNotificacao.put(p("utils"), p("idLastNotification")); return xml("1", "");
            default: return xml("0", "Ação desconhecida: " + a);
        }
    }

    // ---- login, registration, password ----

    /** The plate as the server hands it to the session (login, cadastra_veiculo, novotoken): a Brazilian one as AAA-9999, the form AccountSync names its account by. */
    private static String placaSessao(Motorista d) {
        String p = Store.placaNormal(d.placa);
        return "Brasil".equalsIgnoreCase(d.pais) && p.length() == 7 ? p.substring(0, 3) + "-" + p.substring(3) : d.placa;
    }

    private Reply login() {
        Motorista d = s.porPlaca(p("placa"));
        if (d == null) return json(mapa("status", "0", "msg", "A placa " + p("placa") + " não está cadastrada.", "token", "", "placa", p("placa")));
        if (!d.senha.equals(q.get("senha"))) return json(mapa("status", "1", "msg", "Senha incorreta.", "token", "", "placa", d.placa));
        return json(mapa("status", "2", "msg", "Login realizado.", "token", s.novoToken(d), "placa", placaSessao(d), "pais", d.pais));
    }

    private Reply verificaPlaca() {
        Motorista d = s.porPlaca(p("placa"));
        if (d == null) return xml("0", "A placa " + p("placa") + " não está cadastrada.");
        if (p("email").isEmpty() || p("email").equalsIgnoreCase(d.email)) return xml("1", "A placa " + d.placa + " já está cadastrada.");
        return xml("2", "O e-mail não confere com o cadastro desta placa. Recupere sua senha por SMS.");
    }

    /** The phones as cadastra_veiculo sends them: phone<i>=<number>frt<type>frt<carrier>frt<ddi>; null when one is invalid. */
    private List<Telefone> telefones() {
        List<Telefone> r = new ArrayList<>();
        for (int i = 0; q.containsKey("phone" + i); i++) {
            String[] f = q.get("phone" + i).split("frt", -1);
            Telefone t = new Telefone();
            t.numero = f[0].trim(); t.tipo = f.length > 1 ? f[1] : ""; t.operadora = f.length > 2 ? f[2] : ""; t.ddi = f.length > 3 ? f[3] : "";
            if (Store.soDigitos(t.numero).length() < 8) return null;
            r.add(t);
        }
        return r.isEmpty() ? null : r;
    }

    private Reply cadastraVeiculo() {
        String placa = Store.placaNormal(p("placa"));
        if (placa.length() < 6) return xml("0", "Placa inválida.");
        if (s.porPlaca(placa) != null) return xml("0", "A placa " + placa + " já está cadastrada.");
        if (p("senha1").length() < 6) return xml("0", "A senha deve ter ao menos 6 caracteres.");
        Cidade c = s.cidade(p("idCidade"));
        if (Store.soDigitos(p("idCidade")).isEmpty() || Store.soDigitos(p("idEstado")).isEmpty()
                || (c != null && c.estado != num(p("idEstado"), -1)))
            return xml("localizacao_invalida", "Confira o estado e a cidade informados.");
        List<Telefone> tel = telefones();
        if (tel == null) return xml("telefone_invalido", "Confira os telefones informados.");
        Motorista d = new Motorista();
        d.placa = placa; d.senha = p("senha1"); d.nome = p("nome"); d.pais = p("pais"); d.email = "";
        d.cidade = p("idCidade"); d.estado = p("idEstado"); d.telefones = tel;
        d.tipoveiculo = p("tipoveiculo"); d.carroceria = p("carroceria"); d.rastreador = p("rastreador"); d.ano = p("ano");
        // registration asks nothing about insurance: -1 is the résumé's "no answer"
        d.marca = ""; d.modelo = ""; d.antt = ""; d.cnh = ""; d.seguro = "-1"; d.permissionado = ""; d.filtroFretes = "";
        s.motoristas.add(d);
        return xml(new Xml().t("status", "1").t("mensagem", "Cadastro realizado.").t("token", s.novoToken(d)).t("placa", placaSessao(d)));
    }

    private Reply recuperar() {
        Motorista d = s.porPlaca(p("placa"));
        if (d == null || d.email.isEmpty()) return xml("2", "Não há e-mail cadastrado para esta placa. Recupere sua senha por SMS.");
        if (!p("email").equalsIgnoreCase(d.email)) return xml("0", "O e-mail não confere com o cadastro desta placa.");
        server.send("email", d.email, "Sua senha do aplicativo para a placa " + d.placa + " é: " + d.senha, null);
        return xml("1", "Enviamos sua senha para " + d.email + ".");
    }

    private Reply enviaSms() {
        Motorista d = s.porPlaca(p("placa"));
        String tel = Store.soDigitos(p("telefone"));
        if (d == null) return xml("0", "A placa " + p("placa") + " não está cadastrada.");
        boolean confere = false;
        for (Telefone t : d.telefones) confere |= tel.length() >= 8 && Store.soDigitos(t.numero).endsWith(tel);
        if (!confere) return xml("0", "O telefone informado não confere com o cadastro desta placa.");
        d.smsCodigo = String.format("%06d", (int) (Math.random() * 1_000_000));
        server.send("sms", p("ddi") + " " + p("telefone"), "Seu código de verificação é " + d.smsCodigo, d.smsCodigo);
        return xml("1", "Enviamos um código por SMS para " + p("telefone") + ".");
    }

    private Reply verificaTokenSms() {
        Motorista d = s.porPlaca(p("placa"));
        if (d == null || d.smsCodigo == null || !d.smsCodigo.equals(p("tokensms")))
            return xml(new Xml().t("status", "0").t("mensagem", "Código inválido.").t("tokenrecuperacao", ""));
        d.smsCodigo = null;
        return xml(new Xml().t("status", "1").t("mensagem", "Código confirmado.").t("tokenrecuperacao", s.novoToken(d)));
    }

    private Reply alterarSenha(String nova, String confirmacao, String atual) {
        if (atual != null && !atual.equals(m.senha)) return xml("0", "A senha atual está incorreta.");
        if (nova.length() < 6) return xml("0", "A senha deve ter ao menos 6 caracteres.");
        if (!nova.equals(confirmacao)) return xml("0", "As senhas não conferem.");
        m.senha = nova;
        return xml("1", "Senha alterada.");
    }

    private Reply registrationId() {
        m.regId = p("regId");
        return "json".equals(p("formato")) ? json(mapa("status", "Success")) : xml(ok().t("status", "Success"));
    }

    private Reply remove() {
        for (Motorista d : s.motoristas) if (d.regId != null && (d.regId.equals(p("gcmId")) || d.regId.equals(p("token")))) d.regId = null;
        return xml("1", "");
    }

    private Reply dadosUsuario() {
        Map<String, String> dados = new LinkedHashMap<>(q);
        dados.keySet().removeAll(Arrays.asList("action", "versao", "placa"));
        s.dispositivos.put(Store.placaNormal(p("placa")), dados);
        return xml(new Xml().t("status", "1"));
    }

    // ---- check-in ----

    private Reply checkinStatus() {
        Checkin c = s.checkinAtivo(m);
        Cidade cid = c == null ? null : s.cidade(c.cidade);
        String[] k = s.chaves(m);
        long resta = c == null ? 0 : c.inicio + s.config.checkinHoras * 3_600_000L - System.currentTimeMillis();
        return xml(ok().t("status", c == null ? "0" : "1").t("localizacao", Store.rotulo(cid)).t("idcidade", c == null ? "" : c.cidade)
                .t("expira", c == null ? "" : (resta + 3_599_999L) / 3_600_000L + " hora(s)").t("keys", k[0] + ";" + k[1] + ";" + k[2])
                .t("placa", m.placa).t("paisproprietario", Store.nacionalidade(m.pais)).t("paischeckin", c == null ? "" : c.origem)
                .t("curriculo", m.curriculo).t("totalfretes", c == null ? 0 : filtrar(c, p("raio"), p("ag"), p("complemento"), p("preco"), p("uf"), p("ufs")).size())
                .t("totalvagas", s.vagas.size()).t("name", m.nome).t("mail", m.email)
                .t("phone", m.telefones.isEmpty() ? "" : m.telefones.get(0).numero).t("locationcheckin", Store.rotulo(cid))
                .t("statusatendimento", s.config.atendimento));
    }

    private Reply checkin() {
        Cidade cid = s.cidade(p("cidade"));
        if (cid == null) return xml(ok().t("status", "0").t("mensagem", "Não atendemos esta cidade ainda.").t("localizacao", "")
                .t("keylistagem", "").t("keydestalhes", "").t("keymapafrete", ""));
        Checkin c = new Checkin();
        c.cidade = cid.id; c.destino = p("destino"); c.inicio = System.currentTimeMillis();
        c.origem = p("origem").isEmpty() ? (cid.estado <= 27 ? "1" : "2") : p("origem");
        m.checkin = c;
        m.keys = Store.novasChaves();
        return xml(ok().t("status", "1").t("mensagem", "Checkin realizado em " + Store.rotulo(cid) + ".").t("localizacao", Store.rotulo(cid))
                .t("keylistagem", m.keys[0]).t("keydestalhes", m.keys[1]).t("keymapafrete", m.keys[2]));
    }

    private Reply checkout() {
        if (s.checkinAtivo(m) == null) return xml("0", "Nenhum checkin ativo.");
        m.checkin = null;
        return xml("1", "Checkout realizado.");
    }

    private Reply mainData() {
        Checkin c = s.checkinAtivo(m);
        String[] k = s.chaves(m);
        return json(mapa("acesso", "1", "codCidade", c == null ? "" : c.cidade, "keyListagem", k[0], "keyDetalhes", k[1], "keyMapaFrete", k[2],
                "locationCheckin", c == null ? "" : Store.rotulo(s.cidade(c.cidade)), "pais", Store.nacionalidade(m.pais),
                "checkinStatus", c == null ? "0" : "1", "checkinOrigem", c == null ? "" : c.origem));
    }

    private Reply avisos() {
        Xml x = ok();
        for (Aviso a : s.avisos) {
            if (m.avisosDesativados.contains(a.codaviso)) continue;
            return xml(x.t("codaviso", a.codaviso).t("titulo", a.titulo).t("descricao", a.descricao).t("botao1", a.botao1)
                    .t("botao1_acao", a.botao1_acao).t("botao2", a.botao2).t("botao2_acao", a.botao2_acao)
                    .t("imagem", a.imagem.isEmpty() ? SEM_IMAGEM : base + "img/" + a.imagem + ".png").t("background", a.background)
                    .t("colortextbuttons", a.colortextbuttons).t("colortexttitle", a.colortexttitle));
        }
        for (String t : "codaviso titulo descricao botao1 botao1_acao botao2 botao2_acao background colortextbuttons colortexttitle".split(" ")) x.t(t, "");
        return xml(x.t("imagem", SEM_IMAGEM));
    }

    private Reply avisosDesativa() {
        for (Aviso a : s.avisos) if (a.codaviso.equals(p("codaviso"))) { m.avisosDesativados.add(a.codaviso); return xml("1", ""); }
        return xml("0", "Aviso não encontrado.");
    }

    // ---- freights ----

    /** Freights whose origin lies within raio km of the check-in city and that pass the filter, nearest first. */
    private List<Frete> filtrar(Checkin c, String raio, String ag, String complemento, String preco, String uf, String ufs) {
        Cidade centro = s.cidade(c.cidade);
        int r = num(raio, "2".equals(c.origem) ? 400 : 80);
        Set<String> lista = new HashSet<>(vazio(ufs) ? new ArrayList<>() : Arrays.asList(ufs.toUpperCase().split("[^A-Z0-9]+")));
        List<Frete> out = new ArrayList<>();
        for (Frete f : s.fretes) {
            Cidade o = s.cidade(f.origem), d = s.cidade(f.destino);
            if (o == null || d == null || Store.km(centro, o) > r) continue;
            if ("false".equals(ag) && f.agenciamento) continue;
            if (("1".equals(complemento) && !f.complemento) || ("2".equals(complemento) && f.complemento)) continue;
            if (("1".equals(preco) && f.preco.isEmpty()) || ("2".equals(preco) && !f.preco.isEmpty())) continue;
            if (!vazio(uf) && !uf.equalsIgnoreCase(d.uf) && !uf.equals(String.valueOf(d.estado))) continue;
            if (!vazio(ufs) && !lista.contains(d.uf) && !lista.contains(String.valueOf(d.estado))) continue;
            out.add(f);
        }
        out.sort(Comparator.comparingDouble((Frete f) -> Store.km(centro, s.cidade(f.origem))).thenComparing(f -> -f.publicado));
        return out;
    }

    private Map<String, Object> frete(Frete f, Cidade centro) {
        Cidade o = s.cidade(f.origem), d = s.cidade(f.destino);
        long min = (System.currentTimeMillis() - f.publicado) / 60_000;
        String tempo = min < 60 ? "há " + min + " min" : min < 1440 ? "há " + min / 60 + " h" : "há " + min / 1440 + " dia(s)";
        return mapa("id", f.id, "origem", Store.rotulo(o), "destino", Store.rotulo(d), "carga", f.carga, "empresaNome", f.empresaNome,
                "km", centro == null ? "" : Math.round(Store.km(centro, o)) + "km", "imagem", f.imagem + ".png", "preco", f.preco.isEmpty() ? "A combinar" : f.preco,
                "latlngorigem", o.lat + "," + o.lng, "latlngdestino", d.lat + "," + d.lng, "tempo", tempo, "peso", f.peso, "veiculo", f.veiculo,
                "carroceria", f.carroceria, "telefone", f.telefone, "observacao", f.observacao,
                "agenciamento", f.agenciamento ? "1" : "0", "complemento", f.complemento ? "1" : "0", "isBanner", "false", "erro", "", "preload", "");
    }

    private Reply fretes() {
        Checkin c = s.checkinAtivo(m);
        List<Object> lista = new ArrayList<>();
        List<Frete> fs = c == null ? new ArrayList<>() : filtrar(c, p("raio"), p("ag"), p("complemento"), p("preco"), p("uf"), p("ufs"));
        int pg = Math.max(0, num(p("pg"), 0));
        for (Frete f : fs.subList(Math.min(pg, fs.size()), Math.min(pg + 10, fs.size()))) lista.add(frete(f, s.cidade(c.cidade)));
        boolean banner = !s.config.bannerurl.isEmpty() && pg == 0 && !lista.isEmpty(); // the banner row sits in the first page
        if (banner) lista.add(Math.min(3, lista.size()), mapa("isBanner", "true"));
        return json(mapa("acesso", "1", "total", fs.size(), "checkin", c == null ? "" : Store.rotulo(s.cidade(c.cidade)), "caminho", base + "img/",
                "mapalistagem", s.config.mapalistagem, "maparoteiro", "0", "siteid", "", "pageid", "", "formatid", "", "altura", banner ? s.config.altura : "0",
                "destiny", c == null ? "" : c.destino, "bannerurl", banner ? base + s.config.bannerurl : "", "statusbn", banner ? "1" : "0", "alturarevive", "0", "cargasList", lista));
    }

    private Reply freteDetalhes() {
        Frete f = s.frete(p("tokenfrete"));
        if (f == null) return xml("0", "Frete não encontrado.");
        Checkin c = s.checkinAtivo(m);
        Xml x = ok().t("status", "1").t("caminho", base + "img/");
        for (Map.Entry<String, Object> e : frete(f, c == null ? null : s.cidade(c.cidade)).entrySet()) x.t(e.getKey(), e.getValue());
        return xml(x);
    }

    /** Freights of the same filter as fretes, grouped by origin city. */
    private Reply mapaFretes() {
        Checkin c = s.checkinAtivo(m);
        if (c == null) return xml(ok()); // no check-in, no city to centre on
        Cidade centro = s.cidade(c.cidade);
        Xml x = ok().t("latcidade", centro.lat).t("lngcidade", centro.lng).t("lcidade", Store.rotulo(centro));
        for (Map.Entry<Integer, Integer> e : porOrigem(filtrar(c, p("raio"), p("agenciamento"), p("complemento"), p("preco"), p("estado"), p("regiao"))).entrySet()) {
            Cidade o = s.cidade(e.getKey());
            x.abre("item").t("origem", Store.rotulo(o)).t("qtd", e.getValue()).t("latitude", o.lat).t("longitude", o.lng).fecha("item");
        }
        return xml(x);
    }

    private static Map<Integer, Integer> porOrigem(List<Frete> fs) {
        Map<Integer, Integer> r = new LinkedHashMap<>();
        for (Frete f : fs) r.merge(f.origem, 1, Integer::sum);
        return r;
    }

    /** maps/fretes.php?token=: the web map page, the check-in's freights by origin city. */
    Reply mapaWeb() {
        Checkin c = m == null ? null : s.checkinAtivo(m);
        if (c == null) return html("Mapa de fretes", "<p>" + (m == null ? "Sessão expirada." : "Faça o checkin para ver os fretes.") + "</p>");
        Cidade centro = s.cidade(c.cidade);
        StringBuilder b = new StringBuilder("<h3>Fretes perto de " + Store.rotulo(centro) + "</h3><ul id=\"origens\">");
        for (Map.Entry<Integer, Integer> e : porOrigem(filtrar(c, "", "", "", "", "", "")).entrySet()) {
            Cidade o = s.cidade(e.getKey());
            b.append("<li data-lat=\"").append(o.lat).append("\" data-lng=\"").append(o.lng).append("\">").append(Store.rotulo(o))
                    .append(": ").append(e.getValue()).append(" frete(s), ").append(Math.round(Store.km(centro, o))).append(" km</li>");
        }
        return html("Mapa de fretes", b + "</ul>");
    }

    private Reply denuncie() {
        if (s.frete(p("tokenFrete")) == null) return xml("0", "Frete não encontrado.");
        Denuncia d = new Denuncia();
        d.placa = m.placa; d.frete = p("tokenFrete"); d.tipo = p("tipo"); d.mensagem = p("msgDenuncia");
        s.denuncias.add(d);
        return xml("1", "Recebemos sua reclamação.");
    }

    // ---- companies ----

    private static String semAcento(String t) {
        return Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    private Reply empresas() {
        Cidade centro = s.cidade(p("idCidade"));
        String estado = p("idEstado"), setor = p("idSetor"), palavra = semAcento(p("palavra").replace("%", ""));
        int raio = num(p("raio"), 80);
        List<Empresa> fs = new ArrayList<>();
        for (Empresa e : s.empresas) {
            Cidade c = s.cidade(e.cidade);
            if (c == null || (centro != null && Store.km(centro, c) > raio)) continue;
            if (!vazio(estado) && !estado.equals(String.valueOf(c.estado)) && !estado.equalsIgnoreCase(c.uf)) continue;
            if (!vazio(setor) && !setor.equals(e.setor)) continue;
            if (!palavra.isEmpty() && !semAcento(e.empresa).contains(palavra)) continue;
            fs.add(e);
        }
        fs.sort(Comparator.comparingDouble((Empresa e) -> centro == null ? 0 : Store.km(centro, s.cidade(e.cidade))).thenComparing(e -> e.empresa));
        int pg = Math.max(0, num(p("pg"), 0));
        Xml x = ok().t("total", fs.size());
        for (Empresa e : fs.subList(Math.min(pg, fs.size()), Math.min(pg + 10, fs.size()))) {
            Cidade c = s.cidade(e.cidade);
            x.abre("item").t("token", e.token).t("empresa", e.empresa).t("setor", s.setorNome(e.setor)).t("cidade", c.nome).t("estado", c.uf)
                    .t("urlimagemp", base + "img/" + e.token + ".png").fecha("item");
        }
        return xml(x);
    }

    private Reply empresaDetalhes() {
        Empresa e = s.empresa(p("tokenEmpresa"));
        if (e == null) return xml("0", "Empresa não encontrada.");
        Cidade c = s.cidade(e.cidade);
        return xml(ok().t("token", e.token).t("empresa", e.empresa).t("setor", s.setorNome(e.setor)).t("cidade", c.nome).t("estado", c.uf)
                .t("site", e.site).t("telefone1", e.telefone1).t("telefone2", e.telefone2).t("celular", e.celular)
                .t("contato1", e.contato1).t("contato2", e.contato2).t("contato3", e.contato3).t("endereco", e.endereco)
                .t("urlimagemp", base + "img/" + e.token + ".png").t("urlimagemg", base + "img/" + e.token + "_g.png")
                .t("whatsapp", e.whatsapp).t("nextel", e.nextel).t("novo_telefone", Store.soDigitos(e.telefone1))
                .t("novo_celular", Store.soDigitos(e.celular)).t("novo_whatsapp", Store.soDigitos(e.whatsapp)));
    }

    // ---- cards ----

    private Cartao cartaoRepom() {
        for (Cartao c : s.cartoes) if ("1".equals(c.tipo)) return c;
        return null;
    }

    private int cartoesAtivos() {
        int n = 0;
        for (String cod : m.cartoes) { Cartao c = s.cartao(cod); if (c != null && "0".equals(c.tipo) && "1".equals(c.status)) n++; }
        return n;
    }

    private Reply cartoes() {
        Cartao repom = cartaoRepom();
        Xml x = ok().t("valor", m.repomAtivo ? "sim" : "nao").t("alug", repom != null && "1".equals(repom.status) ? "1" : "0").t("qtd", cartoesAtivos());
        for (Cartao c : s.cartoes)
            x.abre("cartao").t("codcartao", c.codcartao).t("nome", c.nome).t("tipo", c.tipo).t("logo", base + "img/" + c.logo + ".png")
                    .t("status", c.status).t("possui", m.cartoes.contains(c.codcartao) ? "1" : "").fecha("cartao");
        if (m.repomAtivo && repom != null)
            x.abre("cartaoveiculo").t("codcartao", repom.codcartao).t("repomdigitos", m.repomDigitos).t("cpf", m.repomCpf).fecha("cartaoveiculo");
        return xml(x);
    }

    private Reply alterarCartoes() {
        boolean remover = "remover".equals(p("remover")), adicionar = "adicionar".equals(p("adicionar"));
        if ("1".equals(p("tipo"))) {
            if (remover) { m.repomAtivo = false; m.repomDigitos = ""; m.repomCpf = ""; return xml("removido", "Cartão Repom removido."); }
            if (adicionar) { m.repomAtivo = true; return xml("adicionado", "Cartão Repom ativado."); }
            return xml("0", "Nada a alterar.");
        }
        Cartao c = s.cartao(p("codcartao"));
        if (c == null || !"1".equals(c.status)) return xml("0", "Cartão não encontrado.");
        if (remover) { m.cartoes.remove(c.codcartao); return xml("removido", "Cartão removido."); }
        if (!adicionar) return xml("0", "Nada a alterar.");
        if (!m.cartoes.contains(c.codcartao)) {
            if (cartoesAtivos() >= 5) return xml("0", "Você só pode adicionar 5 cartões.");
            m.cartoes.add(c.codcartao);
        }
        return xml("adicionado", "Cartão adicionado.");
    }

    private Reply repom() {
        for (ContaRepom c : s.repom) {
            if (!c.numero.equals(Store.soDigitos(p("num"))) || !Store.soDigitos(c.cpf).equals(Store.soDigitos(p("cpf")))) continue;
            m.repomAtivo = true; m.repomDigitos = c.numero; m.repomCpf = p("cpf");
            return xml(ok().t("saldosaque", c.saldosaque).t("saldototal", c.saldototal).t("saldotransferencia", c.saldotransferencia)
                    .t("sucesso", "1").t("mensagem", "").t("cartao", "**** **** **** " + c.numero.substring(12)).t("tipo", c.tipo)
                    .t("idconta", c.idconta).t("cpf", c.cpf).t("cartaobandeira", c.bandeira));
        }
        Xml x = ok();
        for (String t : "saldosaque saldototal saldotransferencia sucesso cartao tipo idconta cpf cartaobandeira".split(" ")) x.t(t, "");
        return xml(x.t("mensagem", "Não encontramos um cartão Repom com este número e CPF."));
    }

    // ---- vacancies and résumé ----

    private int concorrentes(Vaga v) {
        int n = v.concorrentes;
        for (Motorista d : s.motoristas) if (d.candidaturas.contains(v.idoferta)) n++;
        return n;
    }

    private Reply vagas(boolean concorridas) {
        Cidade centro = s.cidade(p("idCidade"));
        String estado = p("posicaoEstado"), uf = centro != null ? centro.uf : "";
        if (centro == null && !vazio(estado)) for (Cidade c : s.cidades) if (estado.equals(String.valueOf(c.estado)) || estado.equalsIgnoreCase(c.uf)) uf = c.uf;
        int raio = num(p("raio"), Integer.MAX_VALUE);
        List<Object> lista = new ArrayList<>();
        for (Vaga v : s.vagas) {
            Cidade c = s.cidade(v.cidade);
            if (concorridas && !m.candidaturas.contains(v.idoferta)) continue;
            if (centro != null && Store.km(centro, c) > raio) continue;
            if (centro == null && !vazio(estado) && !estado.equals(String.valueOf(c.estado)) && !estado.equalsIgnoreCase(c.uf)) continue;
            lista.add(mapa("idoferta", v.idoferta, "quantidadeconcorre", concorrentes(v), "concorrendo", m.candidaturas.contains(v.idoferta) ? "1" : "0",
                    "datahora", v.datahora, "views", v.views, "cidadeestado", Store.rotulo(c), "carroceria", v.carroceria, "veiculo", v.veiculo,
                    "description", v.description, "logoempresa", base + "img/" + v.empresa + ".png", "descricaoveiculo", v.descricaoveiculo));
        }
        String msg = "2".equals(m.curriculo) ? "Cadastre seu currículo para concorrer às vagas de agregamento."
                : "0".equals(m.curriculo) ? "Seu currículo está desativado. Ative-o para concorrer às vagas."
                : !lista.isEmpty() ? "" : concorridas ? "Você ainda não concorre a nenhuma vaga." : "Não possuímos vagas no momento.";
        return json(mapa("acesso", "1", "curriculostatus", m.curriculo, "qtdvagas", lista.size(), "mensagem", msg, "ufFiltro", uf, "vaga", lista));
    }

    private Reply vagaDetalhes() {
        Vaga v = s.vaga(p("idoferta"));
        if (v == null) return json(mapa("acesso", "1", "statusmensagem", "Vaga não encontrada."));
        v.views++;
        Empresa e = s.empresa(v.empresa);
        boolean concorre = m.candidaturas.contains(v.idoferta);
        return json(mapa("acesso", "1", "idoferta", v.idoferta, "cidadeestado", Store.rotulo(s.cidade(v.cidade)), "description", v.description,
                "logoempresa", base + "img/" + v.empresa + ".png", "views", v.views, "quantidadeconcorre", concorrentes(v), "datahora", v.datahora,
                "concorrendo", concorre ? "1" : "0", "telefone", v.telefone, "contato", v.contato, "curriculo", m.curriculo,
                "statusmensagem", concorre ? "Você está concorrendo a esta vaga." : "1".equals(m.curriculo) ? "" : "Cadastre ou ative seu currículo para concorrer.",
                "socnpj", v.socnpj, "viewscurriculo", "0", "carroceria", v.carroceria, "cartao", v.cartao, "rastreador", v.rastreador,
                "autonomoconcorre", v.autonomoconcorre, "tiporastreador", v.tiporastreador, "nomeempresa", e == null ? "" : e.empresa,
                "veiculo", v.veiculo, "statusconcorre", concorre ? "1" : "0"));
    }

    private Reply concorrerVaga() {
        Vaga v = s.vaga(p("idoferta"));
        if (v == null) return json(mapa("status", "0", "mensagem", "Vaga não encontrada."));
        boolean concorre = m.candidaturas.contains(v.idoferta);
        if (!"candidatar".equals(p("tipo"))) {
            m.candidaturas.remove(v.idoferta);
            return json(mapa("status", concorre ? "1" : "0", "mensagem", concorre ? "Você deixou de concorrer a esta vaga." : "Você não concorre a esta vaga."));
        }
        if (!"1".equals(m.curriculo)) return json(mapa("status", "0", "mensagem", "Seu currículo precisa estar ativo para concorrer."));
        if (concorre) return json(mapa("status", "0", "mensagem", "Você já concorre a esta vaga."));
        m.candidaturas.add(v.idoferta);
        Empresa e = s.empresa(v.empresa);
        return json(mapa("status", "1", "mensagem", "Sua candidatura foi enviada" + (e == null ? "." : " para " + e.empresa + ".")));
    }

    private Cidade cidadeDe(Motorista d) {
        Cidade c = s.cidade(d.cidade);
        if (c == null) for (Cidade x : s.cidades) if (x.nome.equalsIgnoreCase(d.cidade)) c = x;
        return c;
    }

    private Reply curriculoDetalhes() {
        if ("Veiculo".equalsIgnoreCase(p("tipo")))
            return json(mapa("acesso", "1", "cnh", m.cnh, "rntc", m.antt, "modelo", m.modelo, "marca", m.marca, "ano", m.ano, "seguro", m.seguro,
                    "rastreador", m.rastreador, "veiculo", m.tipoveiculo, "carroceria", m.carroceria));
        Cidade c = cidadeDe(m);
        return json(mapa("acesso", "1", "cpf", m.cpf, "cidade", c == null ? null : c.nome, "estado", c == null ? null : c.uf,
                "endereco", m.endereco, "dataNascimento", m.nascimento));
    }

    private Reply curriculoOnOff() {
        if (!"2".equals(m.curriculo)) m.curriculo = "ativar".equals(p("actionCompat")) ? "1" : "0";
        return Reply.of("text/plain", m.curriculo);
    }

    private Reply cadastraCurriculo() {
        if (Store.soDigitos(p("cpf")).length() != 11) return xml("0", "CPF inválido.");
        m.cpf = p("cpf"); m.endereco = p("endereco"); m.nascimento = p("nascimento"); m.cnh = p("cnh"); m.antt = p("rntc");
        m.modelo = p("modelo"); m.marca = p("marca"); m.ano = p("ano"); m.seguro = p("seguro"); m.rastreador = p("rastreador");
        m.curriculo = "1";
        return xml("1", "Currículo cadastrado.");
    }

    // ---- document photos ----

    private String urlFoto(String tipo) {
        return m.fotos.containsKey(tipo) ? base + "fotos/" + m.placa + "/" + tipo + ".jpg?v=" + Arrays.hashCode(m.fotos.get(tipo)) : "";
    }

    private Reply docUpload(String contentType, byte[] body) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return Reply.of("text/plain", "");
        String texto = new String(body, StandardCharsets.ISO_8859_1), limite = "--" + bm.group(1);
        for (int i = texto.indexOf(limite); i >= 0; ) {
            int corpo = texto.indexOf("\r\n\r\n", i), fim = corpo < 0 ? -1 : texto.indexOf("\r\n" + limite, corpo);
            if (fim < 0) break;
            Matcher fm = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\\.jpg\"").matcher(texto.substring(i, corpo));
            if (fm.find()) {
                m.fotos.put(fm.group(1), Arrays.copyOfRange(body, corpo + 4, fim));
                return Reply.of("text/plain", urlFoto(fm.group(1)));
            }
            i = fim + 2;
        }
        return Reply.of("text/plain", "");
    }

    private Reply linksDocumentos() {
        return xml(ok().t("status", "1").t("autonomo", urlFoto("autonomo")).t("veiculo", urlFoto("veiculo"))
                .t("certificado01", urlFoto("certificado01")).t("certificado02", urlFoto("certificado02")));
    }

    private Reply viewerFoto() {
        String url = urlFoto(p("tipo"));
        return html("Documento", url.isEmpty() ? "<p>Nenhuma foto enviada.</p>" : "<img src=\"" + url + "\" style=\"width:100%\">");
    }

    // ---- driver and vehicle data ----

    private Reply alterarPessoais() {
        if (p("nome").isEmpty()) return xml(ok().t("status", "0").t("msg", "Informe seu nome."));
        m.nome = p("nome"); m.cpf = p("cpf"); m.cidade = p("cidade"); m.estado = p("estado"); m.endereco = p("endereco"); m.nascimento = p("nascimento");
        return xml(ok().t("status", "1").t("msg", "Dados pessoais alterados."));
    }

    private Reply dadosVeiculo() {
        return xml(ok().t("cavalo_placa", m.placa).t("conjunto_tipoveiculo", m.tipoveiculo).t("conjunto_carroceria", m.carroceria)
                .t("conjunto_rastreador", m.rastreador).t("cavalo_marca", m.marca).t("conjunto_modelo", m.modelo).t("conjunto_antt", m.antt)
                .t("conjunto_ano", m.ano).t("pais", m.pais).t("cnh", m.cnh).t("seguro", m.seguro).t("permissionado", m.permissionado));
    }

    private Reply alterarVeiculo() {
        m.tipoveiculo = p("tipoveiculo"); m.carroceria = p("carroceria"); m.rastreador = p("rastreador"); m.marca = p("marca"); m.ano = p("ano");
        m.antt = p("antt"); m.cnh = p("cnh"); m.seguro = p("seguro"); m.modelo = p("modelo"); m.permissionado = p("permissionado");
        m.filtroFretes = p("filtroFretes");
        return xml(ok().t("status", "1").t("msg", "Dados do veículo alterados."));
    }

    private Reply alterarTelefones() {
        List<Telefone> tel = telefones();
        if (tel == null) return xml("0", "Confira os telefones informados.");
        m.telefones = tel;
        return xml("1", "Telefones alterados.");
    }

    private Reply excluirVeiculo() {
        if (!m.senha.equals(q.get("senha"))) return xml("0", "Senha incorreta.");
        s.motoristas.remove(m);
        return xml("1", "Veículo excluído.");
    }

    private Reply notificationChoose() {
        String acao = p("actionCompat");
        if (acao.equals("ativar") || acao.equals("desativar")) {
            TipoNotificacao t = null;
            for (TipoNotificacao x : s.tiposNotificacao) if (x.codtype.equals(p("codtype"))) t = x;
            if (t == null) return Reply.of("text/plain", "Tipo de notificação não encontrado.");
            m.notificacoesDesligadas.remove(t.codtype);
            if (acao.equals("desativar")) m.notificacoesDesligadas.add(t.codtype);
            return Reply.of("text/plain", acao.equals("ativar") ? "ativado" : "desativado");
        }
        List<Object> dados = new ArrayList<>();
        for (TipoNotificacao t : s.tiposNotificacao)
            dados.add(mapa("codtype", t.codtype, "nome", t.nome, "descricao", t.descricao, "status", m.notificacoesDesligadas.contains(t.codtype) ? "0" : "1"));
        return json(mapa("acesso", "1", "dados", dados));
    }
}
