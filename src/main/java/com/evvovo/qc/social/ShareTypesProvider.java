/*
 * Offers a quote for sharing. showChooser opens a dialog listing six fixed share options, and its
 * click listener turns the picked row into an action. SMS, mail and the catch-all option hand the
 * text to other apps through system intents, while the three social-network options start in-app
 * activities with an "author: quote" message extra. The option list is built once in a static
 * block and shared by every dialog.
 */
package com.evvovo.qc.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.evvovo.qc.R;
import com.evvovo.qc.activities.FacebookActivity;
import com.evvovo.qc.activities.TwitterActivity;
import com.evvovo.qc.activities.VkontakteActivity;
import com.evvovo.qc.entity.Quote;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ShareTypesProvider {

    private static List<ShareType> shareTypes;

    static {
        // Row order must follow the TYPE_ values 0 to 5, because the dialog reports the clicked
        // row's position and showChooser compares it against those constants; reordering rows
        // would run the wrong action.
        shareTypes = Collections.unmodifiableList(
                Arrays.asList(
                        new ShareType(ShareType.TYPE_SMS, R.string.share_sms, R.drawable.share_sms),
                        new ShareType(ShareType.TYPE_MAIL, R.string.share_mail, R.drawable.share_mail),
                        new ShareType(ShareType.TYPE_TWEET, R.string.share_tweet, R.drawable.share_tweet),
                        new ShareType(ShareType.TYPE_FACEBOOK, R.string.share_facebook, R.drawable.share_facebook),
                        new ShareType(ShareType.TYPE_VKONTAKTE, R.string.share_vkontakte, R.drawable.share_vkontakte),
                        new ShareType(ShareType.TYPE_EXTERNAL, R.string.share_external, R.drawable.share_external)
                )
        );
    }

    public static void showChooser(final Activity context, final Quote quote) {
        ShareTypesProvider.showSelectShareTypeDialog(context, context.getString(R.string.select_social), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selectedItemId) {
                // Built on every click, but only the three in-app activities use it; SMS, mail and
                // external sharing compose their own text from the quote.
                String message = quote.author + ": " + quote.quote;
                switch (selectedItemId) {
                    case ShareType.TYPE_SMS: {
                        ShareTypesProvider.sendSms(context, quote);
                        break;
                    }
                    case ShareType.TYPE_MAIL: {
                        ShareTypesProvider.sendMail(context, quote);
                        break;
                    }
                    case ShareType.TYPE_TWEET: {
                        Intent intentTwitter = new Intent().setClass(context, TwitterActivity.class)
                                .putExtra("message", message);
                        context.startActivity(intentTwitter);
                        break;
                    }
                    case ShareType.TYPE_FACEBOOK: {
                        Intent intentFacebook = new Intent().setClass(context, FacebookActivity.class)
                                .putExtra("message", message);
                        context.startActivity(intentFacebook);
                        break;
                    }
                    case ShareType.TYPE_VKONTAKTE: {
                        Intent intentVkontakte = new Intent().setClass(context, VkontakteActivity.class)
                                .putExtra("message", message);
                        context.startActivity(intentVkontakte);
                        break;
                    }
                    // Reached for position 5, which is TYPE_EXTERNAL, and for any position outside
                    // the listed cases.
                    default: {
                        ShareTypesProvider.sendExternal(context, quote);
                        break;
                    }
                }
            }
        });
    }

    private static void showSelectShareTypeDialog(final Activity context,
                                                  String title, DialogInterface.OnClickListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        ShareTypesListAdapter adapter = new ShareTypesListAdapter(context, shareTypes);
        // setAdapter fills the dialog rows from the adapter and makes a tap on a row call the
        // listener with that row's position as its which argument.
        builder.setAdapter(adapter, dialogListener);
        builder.create().show();
    }

    private static void sendSms(Context context, Quote quote) {
        // An smsto: URI with no number leaves the recipient blank, and sms_body pre-fills the text
        // as the quote with the author on the next line.
        Uri uri = Uri.parse("smsto:");
        Intent intentSms = new Intent(Intent.ACTION_SENDTO, uri);
        intentSms.putExtra("sms_body", quote.quote + "\n" + quote.author);
        context.startActivity(intentSms);
    }

    private static void sendMail(Context context, Quote quote) {
        final Intent intentMail = new Intent(android.content.Intent.ACTION_SEND);
        intentMail.setType("text/html");
        intentMail.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.subject));
        intentMail.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(quote.quote + "\n" + quote.author + "\n" + context.getString(R.string.via_mail)));
        // The chooser lists apps that accept ACTION_SEND of text/html; when there are none,
        // startActivity throws and a toast is shown instead.
        try {
            context.startActivity(Intent.createChooser(intentMail, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendExternal(Context context, Quote quote) {
        final Intent intentExternal = new Intent(Intent.ACTION_SEND);
        intentExternal.setType("text/plain");
        // The text is author, colon, quote, followed directly by the via_external string, with no
        // separator added here.
        intentExternal.putExtra(Intent.EXTRA_TEXT, quote.author + ": " + quote.quote + context.getString(R.string.via_external));
        context.startActivity(Intent.createChooser(intentExternal, context.getString(R.string.select_program)));
    }
}
