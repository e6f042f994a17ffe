package fr.belralix.magixwifi;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Home screen fragment with four operator buttons numbered 1 FREE, 2 SFR, 3 BOUYGUES and 4 ORANGE,
 * plus a connect/disconnect button and a configuration button. Selection and connection state live
 * in static fields of Main, so this view only mirrors them and redraws from them.
 */
public class Home extends Fragment {

    View rootView;
    Context LocalContext;


    FrameLayout.LayoutParams margin;

    ViewGroup.LayoutParams params;

    /**
     * These sizes are static but are recalculated from the display metrics every time the view is
     * created.
     */
    static int HauteurLayout_DpMin,HauteurLayout_DpMax;

    static int RedimLayout_DpTop_Free, RedimLayout_DpLeft_Free, RedimLayout_DpTop_Bouygues, RedimLayout_DpLeft_Bouygues,
            RedimLayout_DpTop_Sfr, RedimLayout_DpLeft_Sfr, RedimLayout_DpLeft_Redim,
            RedimLayout_DpTop_Redim;


    ImageButton Btn_Orange, Btn_Sfr, Btn_free, Btn_Bouygues,Btn_Configuration;

    RelativeLayout Frame_Free, Frame_Sfr, Frame_Bouygues, Frame_Orange;

    ImageView Frame_Main_Circle;

    TextView Label_SelectedOperateur;

    Button Btn_Connexion;

    String str_button_free_titre,str_button_sfr_titre,str_button_bouygues_titre,str_button_orange_titre,
            str_Val_Deconnected,str_Val_Connected,str_Val_Authenfication,str_Val_Connexion,
            str_Val_WifiDisabled,str_Val_NoWifi;

    Drawable[] ic_operateur_detected,ic_operateur_connected,ic_operateur_disabled,
            ic_operateur_not_detected, ic_operateur_not_configured;

    Drawable ic_main_no_connexion,ic_main_ok_connexion, ic_main_co_connexion;

    Drawable config_button_enabled,config_button_disabled,button_green_selector,button_gray_selector,button_red_selector;

    static int Color_Black,Color_White;

    //Définition des fragments
    //Configuration Free
    Fragment Opfragment1 = new Config_FREE();
    //Configuration SFR
    Fragment Opfragment2 = new Config_SFR();
    //Configuration BOUYGUES
    Fragment Opfragment3 = new Config_BOUYGUES();
    //Configuration ORANGE
    Fragment Opfragment4 = new Config_ORANGE();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Define a new Fragment to be the actual content view
        rootView =  inflater.inflate(R.layout.fragment_home, container, false);

        // The hosting activity is kept as the context for later Wi-Fi calls and for UpdateData.
        LocalContext = getActivity();

        //Récupérer les points de mesure
        HauteurLayout_DpMin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
        // dp values are turned into pixels for the current density and truncated to int. For
        // example, at density 2.0, 70dp becomes 140px and 90dp becomes 180px.
        HauteurLayout_DpMax = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());

        // Resting top-left offsets in dp: FREE (210,210), BOUYGUES (20,210), SFR (210,20). The
        // Redim values of 190 are where an enlarged frame moves to.
        RedimLayout_DpTop_Free = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics());
        RedimLayout_DpLeft_Free = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics());

        RedimLayout_DpTop_Bouygues = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics());
        RedimLayout_DpLeft_Bouygues = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        RedimLayout_DpTop_Sfr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        RedimLayout_DpLeft_Sfr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics());

        RedimLayout_DpLeft_Redim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());
        RedimLayout_DpTop_Redim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());


        //Initialisation des objets graphiques
        //Définition du boutton operateur ORANGE
        Btn_Orange = (ImageButton) rootView.findViewById(R.id.Btn_Orange);
        //Définition du boutton operateur SFR
        Btn_Sfr = (ImageButton) rootView.findViewById(R.id.Btn_Sfr);
        //Définition du boutton operateur FREE
        Btn_free = (ImageButton) rootView.findViewById(R.id.Btn_Free);
        //Définition du boutton operateur BOUYGUES
        Btn_Bouygues = (ImageButton) rootView.findViewById(R.id.Btn_Bouygues);
        //Définition du boutton de configuration
        Btn_Configuration = (ImageButton) rootView.findViewById(R.id.Btn_Configuration);
        //Définition du boutton de  connexion
        Btn_Connexion = (Button) rootView.findViewById(R.id.Btn_Connexion);

        //Définition du frame du FREE
        Frame_Free = (RelativeLayout) rootView.findViewById(R.id.Frame_Free);
        //Définition du frame du SFR
        Frame_Sfr = (RelativeLayout) rootView.findViewById(R.id.Frame_Sfr);
        //Définition du frame du BOUYGUES
        Frame_Bouygues = (RelativeLayout) rootView.findViewById(R.id.Frame_Bouygues);
        //Définition du frame du ORANGE
        Frame_Orange = (RelativeLayout) rootView.findViewById(R.id.Frame_Orange);
        //Définition du frame du circle principal
        Frame_Main_Circle = (ImageView )rootView.findViewById(R.id.Frame_Main_Circle);
        //Définition du label de l'opérateur sélectionné
        Label_SelectedOperateur = (TextView)rootView.findViewById(R.id.Label_SelectedOperateur);

        //Récupérations des resources

        ic_operateur_detected = new Drawable[4];
        // These arrays are indexed by operator number minus one: 0 FREE, 1 SFR, 2 BOUYGUES, 3
        // ORANGE. Each slot gets its own getDrawable result, so no Drawable object is used as the
        // background of two buttons.
        ic_operateur_connected = new Drawable[4];
        ic_operateur_disabled = new Drawable[4];
        ic_operateur_not_detected = new Drawable[4];
        ic_operateur_not_configured = new Drawable[4];
        //FREE
        ic_operateur_detected[0] = getResources().getDrawable(R.drawable.ic_operateur_detected);
        ic_operateur_connected[0] = getResources().getDrawable(R.drawable.ic_operateur_connected);
        ic_operateur_disabled[0] = getResources().getDrawable(R.drawable.ic_operateur_disabled);
        ic_operateur_not_detected[0] = getResources().getDrawable(R.drawable.ic_operateur_not_detected);
        ic_operateur_not_configured[0] = getResources().getDrawable(R.drawable.ic_operateur_not_configured);
        //SFR
        ic_operateur_detected[1] = getResources().getDrawable(R.drawable.ic_operateur_detected);
        ic_operateur_connected[1] = getResources().getDrawable(R.drawable.ic_operateur_connected);
        ic_operateur_disabled[1] = getResources().getDrawable(R.drawable.ic_operateur_disabled);
        ic_operateur_not_detected[1] = getResources().getDrawable(R.drawable.ic_operateur_not_detected);
        ic_operateur_not_configured[1] = getResources().getDrawable(R.drawable.ic_operateur_not_configured);
        //BOUYGUES
        ic_operateur_detected[2] = getResources().getDrawable(R.drawable.ic_operateur_detected);
        ic_operateur_connected[2] = getResources().getDrawable(R.drawable.ic_operateur_connected);
        ic_operateur_disabled[2] = getResources().getDrawable(R.drawable.ic_operateur_disabled);
        ic_operateur_not_detected[2] = getResources().getDrawable(R.drawable.ic_operateur_not_detected);
        ic_operateur_not_configured[2] = getResources().getDrawable(R.drawable.ic_operateur_not_configured);
        //ORANGE
        ic_operateur_detected[3] = getResources().getDrawable(R.drawable.ic_operateur_detected);
        ic_operateur_connected[3] = getResources().getDrawable(R.drawable.ic_operateur_connected);
        ic_operateur_disabled[3] = getResources().getDrawable(R.drawable.ic_operateur_disabled);
        ic_operateur_not_detected[3] = getResources().getDrawable(R.drawable.ic_operateur_not_detected);
        ic_operateur_not_configured[3] = getResources().getDrawable(R.drawable.ic_operateur_not_configured);

        ic_main_no_connexion = getResources().getDrawable(R.drawable.ic_main_no_connexion);
        ic_main_ok_connexion = getResources().getDrawable(R.drawable.ic_main_ok_connexion);
        ic_main_co_connexion = getResources().getDrawable(R.drawable.ic_main_co_connexion);

        config_button_enabled = getResources().getDrawable(R.drawable.config_button_selector);
        config_button_disabled = getResources().getDrawable(R.drawable.uc_btn_config_disable);
        button_green_selector = getResources().getDrawable(R.drawable.button_green_selector);
        button_gray_selector = getResources().getDrawable(R.drawable.container_dropshadow_gray);
        button_red_selector = getResources().getDrawable(R.drawable.button_red_selector);

        Color_Black = getResources().getColor(R.color.Black);
        Color_White = getResources().getColor(R.color.LightWhite);

        //Récupération des ressources texte
        str_button_free_titre = getResources().getString(R.string.str_button_free_titre);
        str_button_sfr_titre  = getResources().getString(R.string.str_button_sfr_titre);
        str_button_bouygues_titre  = getResources().getString(R.string.str_button_bouygues_titre);
        str_button_orange_titre = getResources().getString(R.string.str_button_orange_titre);
        str_Val_Deconnected = getResources().getString(R.string.str_Val_Deconnected);
        str_Val_Connected = getResources().getString(R.string.str_Val_Connected);
        str_Val_Authenfication = getResources().getString(R.string.str_Val_Authenfication);
        str_Val_Connexion = getResources().getString(R.string.str_Val_Connexion);
        str_Val_WifiDisabled = getResources().getString(R.string.str_Val_WifiDisabled);
        str_Val_NoWifi = getResources().getString(R.string.str_Val_NoWifi);

        //Mise à jour du menu
        Main.Btn_Config.setBackgroundResource(R.color.Home_Menu_Up);
        Main.Btn_Reseau.setBackgroundResource(R.color.Home_Menu_Up);
        // Highlights the operator tab in Main's menu and resets the other three tabs.
        Main.Btn_Operateur.setBackgroundResource(R.color.Home_Menu_Down);
        Main.Btn_Plus.setBackgroundResource(R.color.Home_Menu_Up);



        //Definition du Click pour le Boutton FREE
        Btn_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Main.Value_Operateur_Connecter is 0 when no operator is connected, and otherwise
                // holds the number of the connected operator. The selection can only change while
                // nothing is connected.
                if (Main.Value_Operateur_Connecter == Main.NO_OPERATEUR_CONNECTED) {
                    // The previous selection is shrunk before SelectedOperateur is overwritten,
                    // because Reduir_Taille_Buttons needs the old number. Clicking the button that
                    // is already selected does nothing.
                    if (Main.SelectedOperateur != Main.OPERATEUR_FREE) {
                        //Demimunition de la taille du boutton
                        Reduir_Taille_Buttons(Main.SelectedOperateur);
                        Main.SelectedOperateur = Main.OPERATEUR_FREE;
                        Agrendir_Taille_Buttons(Main.OPERATEUR_FREE);
                    }
                }else{
                    // While an operator is connected, only that operator's button responds. It
                    // shows the current SSID, signal, frequency and channel, and the other buttons
                    // do nothing.
                    if (Main.Value_Operateur_Connecter == Main.OPERATEUR_FREE){
                        //Afficher la message box
                        //Afficher la fenêtre d'alert
                        DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title),"SSID : "+Main.Value_SSID+"\nSIGNAL : "+Main.Value_level+"%\nFREQUENCE : "+ Main.Value_frequency+"\nCANAL : "+Main.Value_Cannal,getActivity());
                    }
                }

            }
        });

        //Definition du Click pour le Boutton SFR
        Btn_Sfr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Main.Value_Operateur_Connecter == Main.NO_OPERATEUR_CONNECTED) {
                    if (Main.SelectedOperateur != Main.OPERATEUR_SFR) {
                        //Demimunition de la taille du boutton
                        Reduir_Taille_Buttons(Main.SelectedOperateur);
                        Main.SelectedOperateur = Main.OPERATEUR_SFR;
                        Agrendir_Taille_Buttons(Main.OPERATEUR_SFR);
                    }
                }else{
                    if (Main.Value_Operateur_Connecter == Main.OPERATEUR_SFR){
                        //Afficher la message box
                        //Afficher la fenêtre d'alert
                        DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title),"SSID : "+Main.Value_SSID+"\nSIGNAL : "+Main.Value_level+"%\nFREQUENCE : "+ Main.Value_frequency+"\nCANAL : "+Main.Value_Cannal,getActivity());
                    }
                }
            }
        });

        //Definition du Click pour le Boutton BOUYGUES
        Btn_Bouygues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Main.Value_Operateur_Connecter == Main.NO_OPERATEUR_CONNECTED) {
                    if (Main.SelectedOperateur != Main.OPERATEUR_BOUYGUES) {
                        //Demimunition de la taille du boutton
                        Reduir_Taille_Buttons(Main.SelectedOperateur);
                        Main.SelectedOperateur = Main.OPERATEUR_BOUYGUES;
                        Agrendir_Taille_Buttons(Main.OPERATEUR_BOUYGUES);
                    }
                }else{
                    if (Main.Value_Operateur_Connecter == Main.OPERATEUR_BOUYGUES){
                        //Afficher la message box
                        //Afficher la fenêtre d'alert
                        DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title),"SSID : "+Main.Value_SSID+"\nSIGNAL : "+Main.Value_level+"%\nFREQUENCE : "+ Main.Value_frequency+"\nCANAL : "+Main.Value_Cannal,getActivity());
                    }
                }
            }
        });

        //Definition du Click pour le Boutton ORANGE
        Btn_Orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Main.Value_Operateur_Connecter == Main.NO_OPERATEUR_CONNECTED) {
                    if (Main.SelectedOperateur != Main.OPERATEUR_ORANGE) {
                        //Demimunition de la taille du boutton
                        Reduir_Taille_Buttons(Main.SelectedOperateur);
                        Main.SelectedOperateur = Main.OPERATEUR_ORANGE;
                        Agrendir_Taille_Buttons(Main.OPERATEUR_ORANGE);
                    }
                }else{
                    if (Main.Value_Operateur_Connecter == Main.OPERATEUR_ORANGE){
                        //Afficher la message box
                        //Afficher la fenêtre d'alert
                        DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title),"SSID : "+Main.Value_SSID+"\nSIGNAL : "+Main.Value_level+"%\nFREQUENCE : "+ Main.Value_frequency+"\nCANAL : "+Main.Value_Cannal,getActivity());
                    }
                }
            }
        });

        //Definition du Click pour le Boutton Connexion
        Btn_Connexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing connected this connects the selected operator. Otherwise it
                // disconnects, clears ConnexionActivated and starts a scan so the detected-network
                // lists are refreshed.
                if (Main.Value_Operateur_Connecter == Main.NO_OPERATEUR_CONNECTED) {
                    //Aucun opérateur Connecter ==> connexion etants
                    switch (Main.SelectedOperateur) {
                        case Main.OPERATEUR_FREE:
                            //Vérifier que l'opérateur a été détecté
                            if (Main.aOpenwifiListx1 != null) {
                                //L'operateur à déja était détecter ==> connexion en cours
                                //Mise à jour des données de connexion
                                MyService.UpdateData(LocalContext,Main.OPERATEUR_FREE,Main.aOpenwifiListx1.SSID,Main.OPEN,String.valueOf(Main.aOpenwifiListx1.level),
                                        String.valueOf(Main.GetCanal(Main.aOpenwifiListx1.frequency)),String.valueOf(Main.aOpenwifiListx1.frequency),
                                        LocalContext.getResources().getString(R.string.str_Val_Connexion),LocalContext.getResources().getString(R.string.str_Val_Connexion),
                                        false);


                                // The "connecting" status is recorded through UpdateData before
                                // wifiConnect runs. A connect attempt therefore always shows as in
                                // progress first, and is then either confirmed by later broadcasts
                                // or replaced by the error state below.
                                if (wifiConnect(LocalContext,Main.aOpenwifiListx1.SSID)){
                                    Main.ConnexionActivated = true;
                                }else{
                                    Main.ConnexionActivated = false;
                                    // On failure the status is reset with operator 0, "-" fields,
                                    // frequency "0" and the connection-error text, so no operator
                                    // appears connected.
                                    MyService.UpdateData(LocalContext,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",LocalContext.getResources().getString(R.string.str_Val_Err_Connexion),LocalContext.getResources().getString(R.string.str_Val_Err_Connexion),
                                            true);
                                }
                            }else{
                                //La connexion ne peut pas être établi car le FREE n'est pas détecter au alentour

                                if (Main.OpFree_user.equals("null")) {
                                    //Reconfiguration du FREE Necessaire
                                    //Afficher la fenêtre d'alert
                                    //Le Free n'a pas encore était configurer

                                    DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title), getResources().getString(R.string.str_msgbox_body_no_connexion_free),getActivity());

                                }else{
                                    //Afficher la fenêtre d'alert
                                    DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title), getResources().getString(R.string.str_msgbox_body_no_detection_free),getActivity());
                                }

                            }

                            break;
                        case Main.OPERATEUR_SFR:
                            //Vérifier que l'opérateur a été détecté
                            if (Main.aOpenwifiListx2 != null) {
                                //L'operateur à déja était détecter ==> connexion en cours
                                //Mise à jour des données de connexion

                                MyService.UpdateData(LocalContext,Main.OPERATEUR_SFR,Main.aOpenwifiListx2.SSID,Main.OPEN,String.valueOf(Main.aOpenwifiListx2.level),
                                        String.valueOf(Main.GetCanal(Main.aOpenwifiListx2.frequency)),String.valueOf(Main.aOpenwifiListx2.frequency),
                                        LocalContext.getResources().getString(R.string.str_Val_Connexion),LocalContext.getResources().getString(R.string.str_Val_Connexion),
                                        false);

                                if (wifiConnect(LocalContext,Main.aOpenwifiListx2.SSID)){
                                    Main.ConnexionActivated = true;
                                }else{
                                    Main.ConnexionActivated = false;
                                    MyService.UpdateData(LocalContext,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",LocalContext.getResources().getString(R.string.str_Val_Err_Connexion),LocalContext.getResources().getString(R.string.str_Val_Err_Connexion),
                                            true);
                                }
                            }else{
                                //La connexion ne peut pas être établi car le SFR n'est pas détecter au alentour
                                if (Main.OpSfrFon_user.equals("null")) {
                                    //Reconfiguration du SFR Necessaire
                                    //Afficher la fenêtre d'alert
                                    //Le SFR n'a pas encore était configurer
                                    DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title), getResources().getString(R.string.str_msgbox_body_no_connexion_sfr),getActivity());
                                }else{
                                    //Afficher la fenêtre d'alert
                                    DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title), getResources().getString(R.string.str_msgbox_body_no_detectionn_sfr),getActivity());
                                }
                            }


                            break;
                        case Main.OPERATEUR_BOUYGUES:
                            //Vérifier que l'opérateur a été détecté
                            if (Main.aOpenwifiListx3 != null) {
                                //L'operateur à déja était détecter ==> connexion en cours
                                //Mise à jour des données de connexion

                                MyService.UpdateData(LocalContext,Main.OPERATEUR_BOUYGUES,Main.aOpenwifiListx3.SSID,Main.OPEN,String.valueOf(Main.aOpenwifiListx3.level),
                                        String.valueOf(Main.GetCanal(Main.aOpenwifiListx3.frequency)),String.valueOf(Main.aOpenwifiListx3.frequency),
                                        LocalContext.getResources().getString(R.string.str_Val_Connexion),LocalContext.getResources().getString(R.string.str_Val_Connexion),
                                        false);

                                if (wifiConnect(LocalContext,Main.aOpenwifiListx3.SSID)){
                                    Main.ConnexionActivated = true;
                                }else{
                                    Main.ConnexionActivated = false;
                                    MyService.UpdateData(LocalContext,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",LocalContext.getResources().getString(R.string.str_Val_Err_Connexion),LocalContext.getResources().getString(R.string.str_Val_Err_Connexion),
                                            true);
                                }
                            }else{
                                //La connexion ne peut pas être établi car le BOUYGUES n'est pas détecter au alentour
                                if (Main.OpBOUYGUES_user.equals("null")) {
                                    //Reconfiguration du BOUYGUES Necessaire
                                    //Afficher la fenêtre d'alert
                                    //Le BOUYGUES n'a pas encore était configurer
                                    DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title), getResources().getString(R.string.str_msgbox_body_no_connexion_bouygues),getActivity());
                                }else {
                                    //Afficher la fenêtre d'alert
                                    DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title), getResources().getString(R.string.str_msgbox_body_no_detection_bouygues),getActivity());
                                }

                            }
                            break;
                        case Main.OPERATEUR_ORANGE:
                            //Vérifier que l'opérateur a été détecté
                            if (Main.aOpenwifiListx4 != null) {
                                //L'operateur à déja était détecté ==> connexion en cours
                                //Mise à jour des données de connexion

                                MyService.UpdateData(LocalContext,Main.OPERATEUR_ORANGE,Main.aOpenwifiListx4.SSID,Main.OPEN,String.valueOf(Main.aOpenwifiListx4.level),
                                        String.valueOf(Main.GetCanal(Main.aOpenwifiListx4.frequency)),String.valueOf(Main.aOpenwifiListx4.frequency),
                                        LocalContext.getResources().getString(R.string.str_Val_Connexion),LocalContext.getResources().getString(R.string.str_Val_Connexion),
                                        false);

                                if (wifiConnect(LocalContext,Main.aOpenwifiListx4.SSID)){
                                    Main.ConnexionActivated = true;
                                }else{
                                    Main.ConnexionActivated = false;
                                    MyService.UpdateData(LocalContext,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",LocalContext.getResources().getString(R.string.str_Val_Err_Connexion),LocalContext.getResources().getString(R.string.str_Val_Err_Connexion),
                                            true);
                                }
                            }else{
                                //La connexion ne peut pas être établi car le ORANGE n'est pas détecter au alentour
                                if (Main.OpOrange_user.equals("null")) {
                                    //Reconfiguration du ORANGE Necessaire
                                    //Afficher la fenêtre d'alert
                                    //Le ORANGE n'a pas encore était configurer
                                    DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title), getResources().getString(R.string.str_msgbox_body_no_connexion_orange),getActivity());
                                }else {
                                    //Afficher la fenêtre d'alert
                                    DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title), getResources().getString(R.string.str_msgbox_body_no_detection_orange),getActivity());
                                }

                            }

                            break;
                        // A SelectedOperateur of 0 or outside 1..4 means nothing is selected, so
                        // there is nothing to connect.
                        default:
                            //Afficher la fenêtre d'alert qui indique l'orsque aucun opérateur n'est suléctioner
                            //Afficher la fenêtre d'alert
                            DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.Msgbox_Title_0), getResources().getString(R.string.str_msgbox_body_no_opeator_connexion),getActivity());
                            break;
                    }
                }else {
                    //Deconnexion
                    //Lancer la déconnexion
                    wifiDeconnect(LocalContext);
                    //Mise à jour du timer de verification
                    Main.ConnexionActivated = false;
                    //Actualiser le listing des reseaux
                    Main.mainWifi.startScan();

                }
            }
        });


        Btn_Configuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                // The configuration fragments are created once per Home instance and reused on
                // every click. addToBackStack means Back returns here, and onResume then redraws
                // the view.
                switch (Main.SelectedOperateur){
                    case Main.OPERATEUR_FREE:
                        fragmentManager.beginTransaction().replace(R.id.frame_container, Opfragment1).addToBackStack("Config_FREE").commit();
                        break;
                    case Main.OPERATEUR_SFR:
                        fragmentManager.beginTransaction().replace(R.id.frame_container, Opfragment2).addToBackStack("Config_SFR").commit();
                        break;
                    case Main.OPERATEUR_BOUYGUES:
                        fragmentManager.beginTransaction().replace(R.id.frame_container, Opfragment3).addToBackStack("Config_BOUYGUES").commit();
                        break;
                    case Main.OPERATEUR_ORANGE:
                        fragmentManager.beginTransaction().replace(R.id.frame_container, Opfragment4).addToBackStack("Config_ORANGE").commit();
                        break;
                    default:
                        //Afficher la fenêtre d'alert avec message indique que aucun opérateur n'est séléctionner
                        //Afficher la fenêtre d'alert
                        DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.Msgbox_Title_0), getResources().getString(R.string.str_msgbox_body_no_opeator_selected),getActivity());
                        break;
                }
            }
        });



        //Enregistrer le filtre sur les réceptions message
        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "wifiStat".
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("wifiStat"));

        return rootView;
    }



    // Our handler for received Intents. This will be called whenever an Intent
    // with an action named "wifiStat" is broadcasted.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Registered in onCreateView under the action "wifiStat". The field initializer has
        // already run by then, so the receiver is never null at registration. Every broadcast
        // redraws the whole view.
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateView();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        //Mettre à jour le statut
        Main.HomeIsPresent = true;
        // UpdateView runs on every resume because the selection or configuration may have changed
        // while a configuration fragment was shown.
        UpdateView();

        //Verifier si il faut afficher le message d'activation Wifi
        if (Main.ShowEnableWifiMsg){
            // The flag is cleared before the check, so the enable-Wi-Fi prompt is offered at most
            // once each time Main sets it, even when Wi-Fi stays off.
            Main.ShowEnableWifiMsg = false;

            WifiManager wifi = (WifiManager) LocalContext.getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled() == false)
            {
                //Activer le Wifi
                //Afficher la fenêtre d'alert
                DlgBox_EnableWifi.ShowMsgBox(getActivity());

            }
        }
    }


    @Override
    public void onDestroyView() {
        // Registered again by each onCreateView, so it is released with the view
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // While HomeIsPresent is false, Main can tell that this view is not on screen.
        super.onPause();
        //Mettre à jour le statut
        Main.HomeIsPresent = false;
    }

    /**
     * Picks one operator button's background in priority order: connected, then another operator
     * connected, then not configured, then detected or not detected. An operator counts as
     * unconfigured when its user field holds the text "null". That field must not be a null
     * reference, because equals is called on it.
     */
    public void Set_Buttons_Color(Integer Selector){
        //Défini les couleurs des button d'opérateur

        switch (Selector){
            // aOpenwifiListxN is null when the last scan did not find that operator, and it
            // decides between the detected and not-detected icons.
            case Main.OPERATEUR_FREE:
                if (Main.Value_Operateur_Connecter == Main.OPERATEUR_FREE){
                    //Operateur connecter
                    Btn_free.setBackground(ic_operateur_connected[0]);
                }else {

                    if (Main.Value_Operateur_Connecter != Main.NO_OPERATEUR_CONNECTED){
                        //Un autre opérateur est connecter
                        Btn_free.setBackground(ic_operateur_disabled[0]);
                    }else {
                        //Aucun opérateur connecter
                        if (!Main.OpFree_user.equals("null")){
                            //L'operateur est configurer
                            if (Main.aOpenwifiListx1 != null){
                                Btn_free.setBackground(ic_operateur_detected[0]);
                            }else
                            {
                                Btn_free.setBackground(ic_operateur_not_detected[0]);
                            }
                        }else{
                            //L'operateur n'est pas configurer
                            Btn_free.setBackground(ic_operateur_not_configured[0]);
                        }
                    }
                }
                break;
            case Main.OPERATEUR_SFR:
                if (Main.Value_Operateur_Connecter == Main.OPERATEUR_SFR){
                    //Operateur connecter
                    Btn_Sfr.setBackground(ic_operateur_connected[1]);
                }else {

                    if (Main.Value_Operateur_Connecter != Main.NO_OPERATEUR_CONNECTED){
                        //Un autre opérateur est connecter
                        Btn_Sfr.setBackground(ic_operateur_disabled[1]);
                    }else {
                        //Aucun opérateur connecter
                        if (!Main.OpSfrFon_user.equals("null")){
                            //L'operateur est configurer
                            if (Main.aOpenwifiListx2 != null){
                                Btn_Sfr.setBackground(ic_operateur_detected[1]);
                            }else
                            {
                                Btn_Sfr.setBackground(ic_operateur_not_detected[1]);
                            }
                        }else {
                            //L'operateur n'est pas configurer
                            Btn_Sfr.setBackground(ic_operateur_not_configured[1]);
                        }
                    }
                }
                break;
            case Main.OPERATEUR_BOUYGUES:
                if (Main.Value_Operateur_Connecter == Main.OPERATEUR_BOUYGUES){
                    //Operateur connecter
                    Btn_Bouygues.setBackground(ic_operateur_connected[2]);
                }else {

                    if (Main.Value_Operateur_Connecter != Main.NO_OPERATEUR_CONNECTED){
                        //Un autre opérateur est connecter
                        Btn_Bouygues.setBackground(ic_operateur_disabled[2]);
                    }else {
                        //Aucun opérateur connecter
                        if (!Main.OpBOUYGUES_user.equals("null")){
                            //L'operateur est configurer
                            if (Main.aOpenwifiListx3 != null){
                                Btn_Bouygues.setBackground(ic_operateur_detected[2]);
                            }else
                            {
                                Btn_Bouygues.setBackground(ic_operateur_not_detected[2]);
                            }
                        }else {
                            //L'operateur n'est pas configurer
                            Btn_Bouygues.setBackground(ic_operateur_not_configured[2]);
                        }
                    }
                }
                break;
            case Main.OPERATEUR_ORANGE:
                if (Main.Value_Operateur_Connecter == Main.OPERATEUR_ORANGE){
                    //Operateur connecter
                    Btn_Orange.setBackground(ic_operateur_connected[3]);
                }else {

                    if (Main.Value_Operateur_Connecter != Main.NO_OPERATEUR_CONNECTED){
                        //Un autre opérateur est connecter
                        Btn_Orange.setBackground(ic_operateur_disabled[3]);
                    }else {
                        //Aucun opérateur connecter
                        if (!Main.OpOrange_user.equals("null")){
                            //L'operateur est configurer
                            if (Main.aOpenwifiListx4 != null){
                                Btn_Orange.setBackground(ic_operateur_detected[3]);
                            }else
                            {
                                Btn_Orange.setBackground(ic_operateur_not_detected[3]);
                            }
                        }else {
                            //L'operateur n'est pas configurer
                            Btn_Orange.setBackground(ic_operateur_not_configured[3]);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns an operator frame to its 70dp size and resting position. A Selector of 0 or outside
     * 1..4 falls through the switch, so it can safely be called with "no selection".
     */
    public void Reduir_Taille_Buttons(Integer Selector){
        switch (Selector){

            case Main.OPERATEUR_FREE:
                //Red'imentionner & replasser le frame FREE
                params = Frame_Free.getLayoutParams();
                params.height = HauteurLayout_DpMin;
                params.width = HauteurLayout_DpMin;

                // getLayoutParams returns the same object whose width and height were just
                // changed, so the single setLayoutParams call applies both the size and the
                // margins. The cast needs the frames to be direct children of a FrameLayout.
                margin = (FrameLayout.LayoutParams) Frame_Free.getLayoutParams();
                margin.setMargins(RedimLayout_DpLeft_Free, RedimLayout_DpTop_Free, 0, 0);
                Frame_Free.setLayoutParams(margin);
                break;
            case Main.OPERATEUR_SFR:
                //Red'imentionner & replasser le frame SFR
                params = Frame_Sfr.getLayoutParams();
                params.height = HauteurLayout_DpMin;
                params.width = HauteurLayout_DpMin;

                margin = (FrameLayout.LayoutParams) Frame_Sfr.getLayoutParams();
                margin.setMargins(RedimLayout_DpLeft_Sfr, RedimLayout_DpTop_Sfr, 0, 0);
                Frame_Sfr.setLayoutParams(margin);
                break;
            case Main.OPERATEUR_BOUYGUES:

                //Red'imentionner & replasser le frame BOUYGUES
                params = Frame_Bouygues.getLayoutParams();
                params.height = HauteurLayout_DpMin;
                params.width = HauteurLayout_DpMin;

                margin = (FrameLayout.LayoutParams) Frame_Bouygues.getLayoutParams();
                margin.setMargins(RedimLayout_DpLeft_Bouygues, RedimLayout_DpTop_Bouygues, 0, 0);
                Frame_Bouygues.setLayoutParams(margin);
                break;
            case Main.OPERATEUR_ORANGE:
                //Red'imentionner le frame ORANGE
                params = Frame_Orange.getLayoutParams();
                params.height = HauteurLayout_DpMin;
                params.width = HauteurLayout_DpMin;


                break;
        }

    }

    /**
     * Enlarges the selected operator from 70dp to 90dp and shifts it 20dp towards the centre on
     * the axes where it grows, so its outer edge stays put. FREE goes from 210+70 to 190+90,
     * ending at 280dp in both cases. A Selector outside 1..4 changes nothing.
     */
    public void Agrendir_Taille_Buttons(Integer Selector){
        switch (Selector){
            case Main.OPERATEUR_FREE:
                //Aggrandir la taille du buton
                params = Frame_Free.getLayoutParams();
                params.height = HauteurLayout_DpMax;
                params.width = HauteurLayout_DpMax;

                margin = (FrameLayout.LayoutParams) Frame_Free.getLayoutParams();
                margin.setMargins(RedimLayout_DpLeft_Redim, RedimLayout_DpTop_Redim, 0, 0);
                Frame_Free.setLayoutParams(margin);


                //Mettre à jour le nom de l'operateur sul HOME
                Label_SelectedOperateur.setText(str_button_free_titre);

                break;
            case Main.OPERATEUR_SFR:
                //Aggrandir la taille du buton
                params = Frame_Sfr.getLayoutParams();
                params.height = HauteurLayout_DpMax;
                params.width = HauteurLayout_DpMax;

                margin = (FrameLayout.LayoutParams) Frame_Sfr.getLayoutParams();
                // SFR keeps its 20dp top offset and only moves left from 210dp to 190dp, so its
                // right edge stays at 280dp while it grows downwards.
                margin.setMargins(RedimLayout_DpLeft_Redim, RedimLayout_DpTop_Sfr, 0, 0);
                Frame_Sfr.setLayoutParams(margin);



                //Mettre à jour le nom de l'operateur sul HOME
                Label_SelectedOperateur.setText(str_button_sfr_titre);
                break;
            case Main.OPERATEUR_BOUYGUES:
                //Aggrandir la taille du buton
                params = Frame_Bouygues.getLayoutParams();
                params.height = HauteurLayout_DpMax;
                params.width = HauteurLayout_DpMax;

                margin = (FrameLayout.LayoutParams) Frame_Bouygues.getLayoutParams();
                // BOUYGUES keeps its 20dp left offset and only moves up from 210dp to 190dp, so
                // its bottom edge stays at 280dp while it grows to the right.
                margin.setMargins(RedimLayout_DpLeft_Bouygues, RedimLayout_DpTop_Redim, 0, 0);
                Frame_Bouygues.setLayoutParams(margin);


                //Mettre à jour le nom de l'operateur sul HOME
                Label_SelectedOperateur.setText(str_button_bouygues_titre);
                break;
            case Main.OPERATEUR_ORANGE:
                //Aggrandir la taille du buton
                params = Frame_Orange.getLayoutParams();
                params.height = HauteurLayout_DpMax;
                params.width = HauteurLayout_DpMax;

               //Mettre à jour le nom de l'operateur sul HOME
                Label_SelectedOperateur.setText(str_button_orange_titre);
                break;
        }
    }

    /**
     * Redraws sizes, icons and button states purely from Main's fields. It is called on resume and
     * on each "wifiStat" broadcast.
     */
    public void UpdateView(){
        //Redessiner la vue après le retour de la configuration

        //Remmetre les boutton dans leur position orignal
        //Demimunition de la taille du boutton
        switch (Main.SelectedOperateur){
            // The selected operator is enlarged and the other three are shrunk. When
            // SelectedOperateur is 0, all frames are left as they are.
            case Main.OPERATEUR_FREE:
                Reduir_Taille_Buttons(Main.OPERATEUR_SFR);
                Reduir_Taille_Buttons(Main.OPERATEUR_BOUYGUES);
                Reduir_Taille_Buttons(Main.OPERATEUR_ORANGE);
                //Aggrandir la taille du buton
                Agrendir_Taille_Buttons(Main.OPERATEUR_FREE);
                break;
            case Main.OPERATEUR_SFR:
                Reduir_Taille_Buttons(Main.OPERATEUR_FREE);
                Reduir_Taille_Buttons(Main.OPERATEUR_BOUYGUES);
                Reduir_Taille_Buttons(Main.OPERATEUR_ORANGE);
                //Aggrandir la taille du buton
                Agrendir_Taille_Buttons(Main.OPERATEUR_SFR);
                break;
            case Main.OPERATEUR_BOUYGUES:
                Reduir_Taille_Buttons(Main.OPERATEUR_FREE);
                Reduir_Taille_Buttons(Main.OPERATEUR_SFR);
                Reduir_Taille_Buttons(Main.OPERATEUR_ORANGE);
                //Aggrandir la taille du buton
                Agrendir_Taille_Buttons(Main.OPERATEUR_BOUYGUES);
                break;
            case Main.OPERATEUR_ORANGE:
                Reduir_Taille_Buttons(Main.OPERATEUR_FREE);
                Reduir_Taille_Buttons(Main.OPERATEUR_SFR);
                Reduir_Taille_Buttons(Main.OPERATEUR_BOUYGUES);
                //Aggrandir la taille du buton
                Agrendir_Taille_Buttons(Main.OPERATEUR_ORANGE);
                break;
        }

        //Couleur des button opérateurs
        Set_Buttons_Color(Main.OPERATEUR_FREE);//FREE
        Set_Buttons_Color(Main.OPERATEUR_SFR);//SFR
        Set_Buttons_Color(Main.OPERATEUR_BOUYGUES);//BOUYGUES
        Set_Buttons_Color(Main.OPERATEUR_ORANGE);//ORANGE

        //Redessiner le button de deconnexion
        //Mettre à jour le statut
        Btn_Connexion.setText(Main.Value_Connexion);

        // The status is matched against localized resource strings, so Main.Value_Connexion has to
        // be set from these same resources. It must also be non-null.
        if (Main.Value_Connexion.equals(str_Val_Deconnected)){

            Btn_Connexion.setEnabled(true);
            //Changement de la couleur du texte
            Btn_Connexion.setTextColor(Color_White);
            //Background
            Btn_Connexion.setBackground(button_green_selector);


            //Activer le buton de configuration
            Btn_Configuration.setEnabled(true);
            Btn_Configuration.setBackground(config_button_enabled);

            //Desactiver l'imag par defaut
            Frame_Main_Circle.setBackground(ic_main_no_connexion);

        }else if (Main.Value_Connexion.equals(str_Val_Connected)){

            // The configuration button is not changed in this branch, so it keeps whatever state
            // the previous status gave it.
            Btn_Connexion.setEnabled(true);
            //Changement de la couleur du texte
            Btn_Connexion.setTextColor(Color_White);
            //Background
            Btn_Connexion.setBackground(button_red_selector);

            //Activer l'image par defaut
            Frame_Main_Circle.setBackground(ic_main_ok_connexion);

        }else if ((Main.Value_Connexion.equals(str_Val_Connexion)) || (Main.Value_Connexion.equals(str_Val_Authenfication))){

            // While connecting or authenticating, both buttons are disabled so the selection and
            // configuration cannot change during the attempt.
            Btn_Connexion.setEnabled(false);
            //Changement de la couleur du texte
            Btn_Connexion.setTextColor(Color_Black);
            //Background
            Btn_Connexion.setBackground(button_gray_selector);

            //Desactiver le buton de configuration
            Btn_Configuration.setEnabled(false);
            Btn_Configuration.setBackground(config_button_disabled);

            //Desactiver l'imag par defaut
            Frame_Main_Circle.setBackground(ic_main_co_connexion);

        }else if (Main.Value_Connexion.equals(str_Val_WifiDisabled)){

            //Desactiver le boutton de connexion
            Btn_Connexion.setEnabled(false);
            //Changement de la couleur du texte
            Btn_Connexion.setTextColor(Color_Black);
            //Background
            Btn_Connexion.setBackground(button_gray_selector);

            //Activer le buton de configuration car le wifi peur être desactiver à tout moment
            Btn_Configuration.setEnabled(true);
            Btn_Configuration.setBackground(config_button_enabled);

            //Desactiver l'imag par defaut
            Frame_Main_Circle.setBackground(ic_main_no_connexion);

        }else if (Main.Value_Connexion.equals(str_Val_NoWifi)){

            //Desactiver le boutton de connexion
            Btn_Connexion.setEnabled(false);
            //Changement de la couleur du texte
            Btn_Connexion.setTextColor(Color_Black);
            //Background
            Btn_Connexion.setBackground(button_gray_selector);

            //Activer le buton de configuration car le wifi peur être desactiver à tout moment
            Btn_Configuration.setEnabled(true);
            Btn_Configuration.setBackground(config_button_enabled);

            //Desactiver l'imag par defaut
            Frame_Main_Circle.setBackground(ic_main_no_connexion);
        } else{
            //Autre statut ==> Desactiver le boutton de connexion
            Btn_Connexion.setEnabled(false);
            //Changement de la couleur du texte
            Btn_Connexion.setTextColor(Color_Black);
            //Background
            Btn_Connexion.setBackground(button_gray_selector);


            //Desactiver le button de configuration
            Btn_Configuration.setEnabled(false);
            Btn_Configuration.setBackground(config_button_disabled);

            //Desactiver l'imag par defaut
            Frame_Main_Circle.setBackground(ic_main_no_connexion);

            //Verifier si le WIFI est activé
            WifiManager wifi = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
            // For an unrecognised status, a new scan is started only when Wi-Fi is on. The scan
            // results are expected to update the status later.
            if(wifi.isWifiEnabled())
            {
                //Le wifi est activé => relancer le scan des reseaux
                Main.mainWifi.startScan();
            }
        }

    }

    /**
     * Connects to a network that is already saved in the device's Wi-Fi configuration. It returns
     * false when no saved network has this SSID, so an operator network has to be configured
     * before it can be joined here.
     */
    public static boolean wifiConnect(Context c, String networkSSID) {
        Boolean isConnected = false;
        WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);

        // The current association is dropped before the matching saved network is enabled and
        // reconnect is called.
        wifiManager.disconnect();


        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration i : list) {
            // Configured networks report their SSID wrapped in double quotes, so the plain name is
            // quoted before comparing. For example MyNet is matched against "MyNet" with the
            // quotes included. Entries with a null SSID are skipped.
            if(i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                // With the second argument true, every other configured network is disabled, so
                // the device only tries this one. Only the first matching entry is used because
                // the loop breaks.
                wifiManager.enableNetwork(i.networkId, true);
                // reconnect only reports that the request was accepted. The connection itself is
                // finished later, and the result comes back through the "wifiStat" broadcasts
                // handled by UpdateView.
                isConnected = wifiManager.reconnect();

                break;
            }
        }
        return isConnected;
    }


    /**
     * Returns the result of WifiManager.disconnect, which only says whether the request was
     * accepted.
     */
    public static boolean wifiDeconnect(Context c) {
        WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);

        return wifiManager.disconnect();
    }

}
