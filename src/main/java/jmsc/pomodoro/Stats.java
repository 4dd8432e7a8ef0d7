/*
 * Shows work and "mola" time totals and a pomodoro count, all read from the "comolon"
 * SharedPreferences file. Each counter has a matching "x" baseline key. By default the screen
 * shows each counter minus its baseline, which is the amount since the last reset. The switchtime
 * button flips between those figures and the raw all-time counters, using the same formatting each
 * time. Reset copies the current counters into the baselines and closes the screen. The all-time
 * values are left untouched, so they can still be viewed afterwards.
 */
package jmsc.pomodoro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Stats extends AppCompatActivity {
    TextView dkml;
    TextView snml;
    TextView dkw;
    TextView snw;
    Button buttonreset;
    TextView totalpomodoros;
    Button switchtime;
    /**
     * True while the since-reset figures are on screen, which means the next switchtime click
     * shows the all-time counters. Flipped at the end of every click.
     */
    boolean showTotals = true;
    /**
     * Reassigned on each switchtime click; the reset dialog writes the baseline keys through
     * whichever editor is current.
     */
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        dkml = findViewById(R.id.dakikamola);
        snml = findViewById(R.id.saniyemola);
         dkw = findViewById(R.id.dakikawork);
         snw = findViewById(R.id.saniyework);
         buttonreset = findViewById(R.id.buttonreset) ;
         totalpomodoros = findViewById(R.id.totalpomodoros);
         switchtime = findViewById(R.id.switchtime) ;

        SharedPreferences sharedPref = this.getSharedPreferences(
                "comolon", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // Since-reset amounts are each counter minus its baseline. With no reset yet, both keys
        // default to 0, so the full total shows.
        int molainsec = sharedPref.getInt("alltimemolainsec",0) - sharedPref.getInt("alltimemolainsecx",0);
        int workinsec = sharedPref.getInt("alltimeworkinsec",0) - sharedPref.getInt("alltimeworkinsecx",0);
        String molainmin;
        String workinmin;

        String workinsecstr;
        // Above 3600 s the value becomes zero-padded hours:minutes. For example, 3725 s gives
        // 3725/3600 = 1 and then "01", and (3725 % 3600)/60 = 2 and then "02", so the result is
        // "01:02". The mixed int/String ternary works through String.valueOf(Object).
        if ( molainsec > 3600) {
            molainmin = String.valueOf(molainsec/3600 > 9 ?  molainsec/3600 : "0" + molainsec / 3600) + ":" + String.valueOf(((molainsec % 3600)/60) > 9 ? (molainsec % 3600)/60 : "0" + (molainsec % 3600)/60);
        } else{
            // At or below 3600 s the minutes stay unpadded, so 600 s shows "10" and exactly 3600 s
            // shows "60", not "01:00".
            molainmin = String.valueOf(molainsec /60);
        }
        if ( workinsec > 3600) {
            workinmin = String.valueOf(workinsec/3600 > 9 ?  workinsec/3600 : "0" + workinsec / 3600) + ":" + String.valueOf(((workinsec % 3600)/60) > 9 ? (workinsec % 3600)/60 : "0" + (workinsec % 3600)/60);
        } else{
            workinmin = String.valueOf(workinsec / 60);
        }

        // Seconds are padded to two digits. For example, 3725 % 60 = 5 becomes "05", while 42
        // stays "42".
        String molainsecstr = molainsec % 60 + "";
        if ( molainsecstr.length() < 2){
            molainsecstr = 0 + molainsecstr;
        }
         workinsecstr =  workinsec % 60 + "";
        if ( workinsecstr.length() < 2){
            workinsecstr = 0 + workinsecstr;
        }
        // Minutes and seconds go into separate views; the trailing " :" and the leading space form
        // the separator between them.
        dkml.setText(molainmin + " :");
        snml.setText(" "+ molainsecstr);
        dkw.setText(workinmin + " :");
        snw.setText(" "+workinsecstr);
        // The pomodoro count uses the same counter-minus-baseline rule as the times.
        totalpomodoros.setText((sharedPref.getInt("alltimepomodoro",0) - sharedPref.getInt("alltimepomodorox",0))+"");
      switchtime.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // The all-time branch uses the same formatting as onCreate but reads the counters
              // without subtracting the baselines.
              if (showTotals){
                  SharedPreferences sharedPref = Stats.this.getSharedPreferences(
                          "comolon", Context.MODE_PRIVATE);
                  editor = sharedPref.edit();
                  int molainsec = sharedPref.getInt("alltimemolainsec",0);
                  int workinsec = sharedPref.getInt("alltimeworkinsec",0);
                  String molainmin;
                  String workinmin;
                  if ( molainsec > 3600) {
                      molainmin = String.valueOf(molainsec/3600 > 9 ?  molainsec/3600 : "0" + molainsec / 3600) + ":" + String.valueOf(((molainsec % 3600)/60) > 9 ? (molainsec % 3600)/60 : "0" + (molainsec % 3600)/60);
                  } else{
                      molainmin = String.valueOf(molainsec /60);
                  }
                  if ( workinsec > 3600) {
                      workinmin = String.valueOf(workinsec/3600 > 9 ?  workinsec/3600 : "0" + workinsec / 3600) + ":" + String.valueOf(((workinsec % 3600)/60) > 9 ? (workinsec % 3600)/60 : "0" + (workinsec % 3600)/60);
                  } else{
                      workinmin = String.valueOf(workinsec / 60);
                  }
                  String molainsecstr = molainsec % 60 + "";
                  if ( molainsecstr.length() < 2){
                      molainsecstr = 0 + molainsecstr;
                  }
                  String workinsecstr =  workinsec % 60 + "";
                  if ( workinsecstr.length() < 2){
                      workinsecstr = 0 + workinsecstr;
                  }
                  dkml.setText(molainmin + " :");
                  snml.setText(" "+ molainsecstr);
                  dkw.setText(workinmin + " :");
                  snw.setText(" "+workinsecstr);
                  totalpomodoros.setText((sharedPref.getInt("alltimepomodoro",0))+"");
                  // The button label swaps between two string resources so it reflects which view
                  // the next click will bring.
                  switchtime.setText(getResources().getString(R.string.afterlest));
              }else{
                  // The since-reset branch re-reads the stored values, so the result matches what
                  // onCreate first displayed.
                  SharedPreferences sharedPref = Stats.this.getSharedPreferences(
                          "comolon", Context.MODE_PRIVATE);
                  editor = sharedPref.edit();
                  int molainsec = sharedPref.getInt("alltimemolainsec",0) - sharedPref.getInt("alltimemolainsecx",0);
                  int workinsec = sharedPref.getInt("alltimeworkinsec",0) - sharedPref.getInt("alltimeworkinsecx",0);
                  String molainmin;
                  String workinmin;
                  if ( molainsec > 3600) {
                      molainmin = String.valueOf(molainsec/3600 > 9 ?  molainsec/3600 : "0" + molainsec / 3600) + ":" + String.valueOf(((molainsec % 3600)/60) > 9 ? (molainsec % 3600)/60 : "0" + (molainsec % 3600)/60);
                  } else{
                      molainmin = String.valueOf(molainsec /60);
                  }
                  if ( workinsec > 3600) {
                      workinmin = String.valueOf(workinsec/3600 > 9 ?  workinsec/3600 : "0" + workinsec / 3600) + ":" + String.valueOf(((workinsec % 3600)/60) > 9 ? (workinsec % 3600)/60 : "0" + (workinsec % 3600)/60);
                  } else{
                      workinmin = String.valueOf(workinsec / 60);
                  }
                  String molainsecstr = molainsec % 60 + "";
                  if ( molainsecstr.length() < 2){
                      molainsecstr = 0 + molainsecstr;
                  }
                  String workinsecstr =  workinsec % 60 + "";
                  if ( workinsecstr.length() < 2){
                      workinsecstr = 0 + workinsecstr;
                  }
                  dkml.setText(molainmin + " :");
                  snml.setText(" "+ molainsecstr);
                  dkw.setText(workinmin + " :");
                  snw.setText(" "+workinsecstr);
                  totalpomodoros.setText((sharedPref.getInt("alltimepomodoro",0) - sharedPref.getInt("alltimepomodorox",0))+"");
                  switchtime.setText(getResources().getString(R.string.alltime));
              }
              // XOR with true toggles the flag, so the two branches alternate on each click.
              showTotals ^= true;
          }
      });
      buttonreset.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // A confirmation dialog guards the reset, because the baselines it overwrites cannot
              // be recovered from this screen.
              AlertDialog.Builder alertDialog = new AlertDialog.Builder(Stats.this);
              alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
              alertDialog.setTitle(getResources().getString(R.string.reset));
              alertDialog.setMessage(getResources().getString(R.string.areyousurewanttocontinue));
              alertDialog.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener(){
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      SharedPreferences sharedPref = Stats.this.getSharedPreferences("comolon", Context.MODE_PRIVATE);
                      // Copying each current counter into its baseline makes every since-reset
                      // difference 0. The counters themselves remain and can still be shown
                      // through switchtime.
                      editor.putInt("alltimemolainsecx",sharedPref.getInt("alltimemolainsec",0));
                      editor.putInt("alltimeworkinsecx",sharedPref.getInt("alltimeworkinsec",0));
                      editor.putInt("alltimepomodorox",sharedPref.getInt("alltimepomodoro",0));
                      editor.apply();
                      // Closes the screen without refreshing the views; the zeroed figures appear
                      // the next time Stats is opened.
                      finish();
                  }
              });
              // With a null listener, pressing No just dismisses the dialog and writes nothing.
              alertDialog.setNegativeButton(getResources().getString(R.string.no),null);
              alertDialog.show();
          }
      });
    }
}
