package com.teldelor.devro.rami01;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogBuilder {
   static AlertDialog createAboutDialog(Context context) {
      // The app name is passed as the format argument of the title string.
      String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
      // Inflating the content and building the dialog with this wrapper applies the AboutDialog
      // style to both.
      ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
      View content = View.inflate(themedContext, R.layout.about_dialog, null);
      TextView versionView = (TextView)content.findViewById(R.id.app_version);
      if(versionView != null) {
         // Html.fromHtml lets the string resource carry markup around the version number.
         versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
      }

      TextView developerView = (TextView)content.findViewById(R.id.app_developer);
      if(developerView != null) {
         // The developer line is set to VISIBLE here, so the layout may keep it hidden by default.
         developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Sample Studio</b>")));
         developerView.setVisibility(View.VISIBLE);
      }

      TextView buildView = (TextView)content.findViewById(R.id.build_version);
      if(buildView != null) {
         buildView.setText(context.getString(R.string.about_dialog_build_version, "4.6.1/334"));
      }

      TextView copyrightView = (TextView)content.findViewById(R.id.copyright);
      if(copyrightView != null) {
         copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
      }

      View separator = content.findViewById(R.id.about_separator);
      if(separator != null) {
         separator.setVisibility(View.VISIBLE);
      }

      // This view and the two after it are set to GONE, so they take no space in the dialog.
      View andromoAbout = content.findViewById(R.id.about_andromo);
      if(andromoAbout != null) {
         andromoAbout.setVisibility(View.GONE);
      }

      View andromoLogo = content.findViewById(R.id.andromo_logo);
      if(andromoLogo != null) {
         andromoLogo.setVisibility(View.GONE);
      }

      View andromoBanner = content.findViewById(R.id.andromo_banner);
      if(andromoBanner != null) {
         andromoBanner.setVisibility(View.GONE);
      }

      TextView customText = (TextView)content.findViewById(R.id.custom_text);
      if(customText != null) {
         customText.setVisibility(View.GONE);
      }

      AnalyticsHelper.isEnabled();
      View analyticsNotice = content.findViewById(R.id.analytics_notice);
      if(analyticsNotice != null) {
         analyticsNotice.setVisibility(View.GONE);
      }

      // A null listener on the OK button means a tap only dismisses the dialog.
      return (new AlertDialog.Builder(themedContext)).setTitle(title).setView(content).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
   }

   private static String getAppVersion(Context context) {
      try {
         return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         // Unknown package: show an empty version
         return "";
      }
   }
}
