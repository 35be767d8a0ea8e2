/*
 * Runs a support chat through the Zopim SDK and keeps an unread-message count in preferences for
 * other screens to read. onCreate starts a session only when none is held in this process or the
 * "chat" preference is not "open"; in that case it also registers a counting observer that stays
 * registered after the screen is gone. Each screen instance adds its own list observer in onResume
 * and removes it in onPause. The static fields are shared between the counting observer and the
 * lifecycle methods, and onResume marks every agent message so far as read. encerrarChat ends the
 * session, removes the counter and resets both preferences.
 */
package br.garverix.atividades.zopim;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import br.garverix.R;
import br.garverix.preferences.PreferenceStore;

import com.google.analytics.tracking.android.EasyTracker;
import com.zopim.android.sdk.api.ChatApi;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.data.observers.ChatLogObserver;
import com.zopim.android.sdk.model.ChatLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Chat with the support team. While a chat runs, preference "chat" is "open" and
 * "amountMessagesNotReads" counts the agent messages that arrived while this screen was not in
 * front; Checkin shows that count on its "Atendimento" entry.
 */
public class ActivityZopim extends AppCompatActivity {

    private static final int MENU_ENCERRAR = 1;

    /**
     * Static, so the session outlives a recreated activity and later instances reuse it until
     * encerrarChat sets it to null.
     */
    private static ChatApi chat;
    /** Counts unread agent messages from the chat's start to its end, with or without this screen. */
    private static ChatLogObserver contadorObserver;
    /**
     * True only between onResume and onPause; the counting observer reads it to decide whether new
     * agent messages count as already read.
     */
    private static boolean emPrimeiroPlano = false;
    /**
     * Agent messages in the log the last time the screen was in front; the unread count is the
     * current agent total minus this. With 5 here and 8 agent messages in a later update, the
     * preference becomes "3".
     */
    private static int mensagensAgenteLidas = 0;

    private ListView lvChat;
    private EditText etMensagem;
    /**
     * Backs the adapter; mostrarMensagens refills it in place so the adapter keeps pointing at the
     * same list.
     */
    private ArrayList<String> mensagens = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Belongs to this instance and is registered only while the screen is resumed.
     */
    private ChatLogObserver listaObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zopim);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.zopim_titulo);

        lvChat = (ListView) findViewById(R.id.lvChat);
        etMensagem = (EditText) findViewById(R.id.etMensagemChat);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mensagens);
        lvChat.setAdapter(adapter);

        final PreferenceStore store = new PreferenceStore(this);
        // A process that was killed loses the static session, so chat is null and a new session
        // starts even when the preference still says "open".
        if (chat == null || !store.getValue("chat").equals("open")) {
            chat = ZopimChatApi.start(this);
            // Resets the read baseline so a new session is not measured against the previous
            // session's count.
            mensagensAgenteLidas = 0;
            store.putValue("chat", "open");
            store.putValue("amountMessagesNotReads", "0");

            contadorObserver = new ChatLogObserver() {
                @Override
                protected void update(LinkedHashMap<String, ChatLog> chatLog) {
                    // Recounts the whole log on every update rather than adding deltas, so
                    // repeated updates with the same log store the same value.
                    int agente = contarMensagensAgente(chatLog);
                    // While the screen is in front, every agent message counts as read, so the
                    // stored value becomes "0".
                    if (emPrimeiroPlano) {
                        mensagensAgenteLidas = agente;
                    }
                    store.putValue("amountMessagesNotReads", String.valueOf(agente - mensagensAgenteLidas));
                }
            };
            // Registered once per session and removed only in encerrarChat, so the preference
            // keeps updating while the screen is closed.
            ZopimChatApi.getDataSource().addChatLogObserver(contadorObserver);
        }

        listaObserver = new ChatLogObserver() {
            @Override
            protected void update(final LinkedHashMap<String, ChatLog> chatLog) {
                // Posted to the UI thread, because the adapter's list and the ListView may only be
                // changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mostrarMensagens(chatLog);
                    }
                });
            }
        };

        findViewById(R.id.btEnviarChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String texto = etMensagem.getText().toString().trim();
                // Blank or whitespace-only input is ignored, and so is a send after the session
                // has been ended.
                if (!texto.equals("") && chat != null) {
                    chat.send(texto);
                    etMensagem.setText("");
                }
            }
        });
    }

    /**
     * Counts only CHAT_MSG_AGENT entries; visitor and other entry types are skipped, and an empty
     * log gives 0.
     */
    private static int contarMensagensAgente(LinkedHashMap<String, ChatLog> chatLog) {
        int agente = 0;
        for (ChatLog log : chatLog.values()) {
            if (log.getType() == ChatLog.Type.CHAT_MSG_AGENT) {
                agente++;
            }
        }
        return agente;
    }

    private void mostrarMensagens(LinkedHashMap<String, ChatLog> chatLog) {
        mensagens.clear();
        for (ChatLog log : chatLog.values()) {
            // The visitor's own lines are labelled "Você"; every other entry uses the display name
            // from the log.
            String autor = log.getType() == ChatLog.Type.CHAT_MSG_VISITOR ? "Você" : log.getDisplayName();
            mensagens.add(autor + ": " + log.getMessage());
        }
        adapter.notifyDataSetChanged();
        if (!mensagens.isEmpty()) {
            // Scrolls to the newest line. It is skipped on an empty list, where the index would be
            // -1.
            lvChat.setSelection(mensagens.size() - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        emPrimeiroPlano = true;
        LinkedHashMap<String, ChatLog> chatLog = ZopimChatApi.getDataSource().getChatLog();
        // Takes the current agent total as the read baseline before zeroing the preference, so the
        // next counter update starts from 0.
        mensagensAgenteLidas = contarMensagensAgente(chatLog);
        new PreferenceStore(this).putValue("amountMessagesNotReads", "0");
        mostrarMensagens(chatLog);
        // Registered after the first draw, so later updates replace a list that is already filled.
        ZopimChatApi.getDataSource().addChatLogObserver(listaObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        emPrimeiroPlano = false;
        // Only the list observer is removed; the counting observer keeps running while the screen
        // is in the background.
        ZopimChatApi.getDataSource().deleteChatLogObserver(listaObserver);
    }

    /**
     * Ends the chat: the counter stops and Checkin no longer shows a badge.
     */
    private void encerrarChat() {
        if (chat != null) {
            chat.endChat();
            // Nulling makes the next onCreate start a fresh session.
            chat = null;
        }
        if (contadorObserver != null) {
            ZopimChatApi.getDataSource().deleteChatLogObserver(contadorObserver);
            contadorObserver = null;
        }
        PreferenceStore store = new PreferenceStore(this);
        // "closed" also makes the next onCreate start a new session, even if a static session were
        // still held.
        store.putValue("chat", "closed");
        store.putValue("amountMessagesNotReads", "0");
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ENCERRAR, Menu.NONE, R.string.zopim_encerrar);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ENCERRAR:
                encerrarChat();
                return true;
            case android.R.id.home:
                // Going up only closes the screen; the session stays open and the unread count
                // keeps updating.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen's start and stop to Google Analytics through EasyTracker.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
