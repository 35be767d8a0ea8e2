/*
 * Turns a Notification object into a posted system notification. build copies the object's
 * priority, action buttons, big picture, inbox lines and big text onto one shared builder, then
 * adds a tap intent and posts the result under a fixed id. Each tap and action button opens
 * NotificationRedirect with an action string: the notification id, the target and the
 * last-notification id, joined by semicolons. The big picture is downloaded synchronously, so
 * build must run off the main thread.
 */
package br.garverix.configuracoes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import br.garverix.R;
import br.garverix.atividades.NotificationRedirect;
import br.garverix.construtores.Notification;
import br.garverix.preferences.PreferenceStore;
import br.garverix.tasks.NotificationUtilsTask;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class NotificationBuilder {

    private Notification notification;
    private Context context;

    /**
     * Stays 0, which is PRIORITY_DEFAULT, when the priority string is empty or unrecognized.
     */
    private int priority;

    /**
     * Shared by build, addActions and applyBigPicture, all of which write to it before it is
     * posted.
     */
    final android.support.v7.app.NotificationCompat.Builder builder;

    public NotificationBuilder(Notification notification, Context context) {
        this.notification = notification;
        this.context = context;
        builder = new android.support.v7.app.NotificationCompat.Builder(context);
    }

    /**
     * Always returns null; the outcome is the posted notification. getPriority must be non-null.
     * Styles are applied as big picture, then inbox, then big text, and each setStyle replaces the
     * previous one, so big text wins when present.
     */
    public NotificationBuilder build() {

        //Sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        //Priority
        if(!notification.getPriority().equals(""))
            if(notification.getPriority().equals("MAX"))
                priority = NotificationCompat.PRIORITY_MAX;
            else if (notification.getPriority().equals("LOW"))
                priority = NotificationCompat.PRIORITY_LOW;
            else if (notification.getPriority().equals("HIGH"))
                priority = NotificationCompat.PRIORITY_HIGH;
            else if (notification.getPriority().equals("MIN"))
                priority = NotificationCompat.PRIORITY_MIN;
            else if (notification.getPriority().equals("DEFAULT"))
                priority = NotificationCompat.PRIORITY_DEFAULT;

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        addActions();

        //Big Picture
        if (notification.getBigpicture() != null && !notification.getBigpicture().equals("")){
            applyBigPicture(builder, bigPictureStyle);
        }

        // Only the first line is checked for emptiness; a null or empty list shows no inbox.
        if (notification.getAddline() != null && !notification.getAddline().isEmpty() && !notification.getAddline().get(0).getLine().trim().equals("")) {

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            // Blank lines are removed, and x steps back to read the line shifted into x; at most 5
            // lines are shown, but every non-empty line is counted.
            for (int x=0; x < notification.getAddline().size(); x++) {
                if (!notification.getAddline().get(x).getLine().trim().equals("")) {
                    if (x < 5)
                        inboxStyle.addLine(notification.getAddline().get(x).getLine());
                } else {
                    notification.getAddline().remove(x--);
                }
            }

            // With 7 non-empty lines and title "mensagens", the title reads "7 mensagens" and the
            // summary becomes "+2" followed directly by the summary text.
            inboxStyle.setBigContentTitle(String.valueOf(notification.getAddline().size())+" "+notification.getBigcontenttitle());
            if (notification.getAddline().size() > 5) {
                inboxStyle.setSummaryText("+"+String.valueOf(notification.getAddline().size()-5)+notification.getSummarytext());
            }

            builder.setContentText(String.valueOf(notification.getAddline().size())+" "+notification.getContenttext());
            builder.setStyle(inboxStyle);
        }

        //Big Text
        if (notification.getBigtext() != null && !notification.getBigtext().equals("")) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(notification.getBigtext());
            builder.setStyle(bigTextStyle);

            //Summary Text
            if (notification.getSummarytext() != null && !notification.getSummarytext().equals("")) {
                bigTextStyle.setSummaryText(notification.getSummarytext());
            }
        }

        //Action
        String actionArg = (notification.getAcao()==null || notification.getAcao().trim().equals("")) ? notification.getId()+";class://br.garverix.atividades.login.ActivityLogin" : notification.getId()+";"+notification.getAcao();

        builder.setSmallIcon(R.drawable.ic_logo_branco)
                .setContentTitle(notification.getContenttitle())
                .setContentText(notification.getContenttext())
                .setContentIntent(createPendingIntent(actionArg))
                .setSound(soundUri)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(priority)
                .setColor(context.getResources().getColor(R.color.red_app_accent));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PreferenceStore preferenceStore = new PreferenceStore(context);

        // Notification id "24" is shown only while the "showingNotification" preference is not
        // "true". When it is "true", the method returns before posting and before the utility task
        // runs.
        if (notification.getId()!= null && notification.getId().equals("24")) {
            if (preferenceStore.getValue("showingNotification").equals("true"))
                return null;
            preferenceStore.putValue("showingNotification", "true");
        }

        // Id 0 is always used, so each new notification replaces the one already shown.
        notificationManager.notify(0, builder.build());
        new NotificationUtilsTask(context).execute("receiverEnabled", notification.getIdLastNotification());

        return null;
    }

    /**
     * Runs only when the list exists and its first entry has text. Blank entries are skipped, and
     * each remaining one gets its own pending intent.
     */
    private void addActions() {
        if (notification.getAddaction() != null && !notification.getAddaction().isEmpty() && !notification.getAddaction().get(0).getText().trim().equals("")) {
            for (int x = 0; x < notification.getAddaction().size(); x++) {
                if (!notification.getAddaction().get(x).getText().trim().equals("")) {
                    String actionArg = (notification.getAddaction().get(x).getActionBotao() == null || notification.getAddaction().get(x).getActionBotao().trim().equals("")) ? notification.getId() + ";class://br.garverix.atividades.login.ActivityLogin" : notification.getId() + ";" + notification.getAddaction().get(x).getActionBotao();
                    String icon = String.valueOf(notification.getAddaction().get(x).getIcone());
                    // The View is used only to hold the drawable id in its tag; the cast at
                    // addAction unboxes it.
                    View imageHandler = new View(context);
                    // An icon name not listed, or none, gives the action no icon (0).
                    if (icon.equals("fazer_checkin"))
                        imageHandler.setTag(R.drawable.fazer_checkin);
                    else if (icon.equals("alterar_dados"))
                        imageHandler.setTag(R.drawable.alterar_dados);
                    else if (icon.equals("listar"))
                        imageHandler.setTag(R.drawable.listar);
                    else if (icon.equals("check"))
                        imageHandler.setTag(R.drawable.check);
                    else if (icon.equals("close"))
                        imageHandler.setTag(R.drawable.close);
                    else if (icon.equals("like"))
                        imageHandler.setTag(R.drawable.like);
                    else if (icon.equals("delete"))
                        imageHandler.setTag(R.drawable.delete);
                    else if (icon.equals("cartoes"))
                        imageHandler.setTag(R.drawable.cartoes);
                    else
                        imageHandler.setTag(0);

                    builder.addAction((int) imageHandler.getTag(), notification.getAddaction().get(x).getText(), createPendingIntent(actionArg));
                }
            }
        }
    }

    private void applyBigPicture(final android.support.v7.app.NotificationCompat.Builder builder, final NotificationCompat.BigPictureStyle bigPictureStyle) {
        try {
            bigPictureStyle.setBigContentTitle(notification.getBigcontenttitle());
            bigPictureStyle.setSummaryText(notification.getSummarytext());
            // Picasso's get() loads the image on the calling thread. An IOException is printed and
            // the style left unset, so the notification is posted without a picture.
            bigPictureStyle.bigPicture(Picasso.with(context).load(notification.getBigpicture()).get());
            builder.setStyle(bigPictureStyle);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null actionArg gets no suffix. PendingIntents are matched by intent equality, which
     * includes the action, so each distinct action string yields its own PendingIntent even with
     * request code 0. FLAG_UPDATE_CURRENT refreshes one whose action matches.
     */
    public PendingIntent createPendingIntent(String actionArg) {
        if (actionArg != null)
            actionArg = actionArg + ";" + notification.getIdLastNotification();
        Intent intent = new Intent(context, NotificationRedirect.class).setAction(actionArg);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
