package com.garsator.Maranata;

public final class R {

    public static final class anim {

        public static int alpha = 2130837504;

        public static int translate = 2130837505;

        private anim() {
        }
    }

    public static final class color {

        public static int colorPrimary = 2131034116;

        public static int default_screen_bg = 2131034117;

        public static int light_gray_header_color = 2131034125;

        public static int rounded_container_bg = 2131034128;

        public static int rounded_container_border = 2131034129;


        private color() {
        }
    }

    public static final class drawable {

        public static int barravolume = 2131165184;

        public static int bg_barra = 2131165185;

        public static int bg_splash = 2131165186;

        public static int bt_fechar = 2131165187;

        public static int bt_play = 2131165188;

        public static int bt_refresh = 2131165189;

        public static int bt_stop = 2131165190;

        public static int compartilhar = 2131165191;

        public static int ico_contato = 2131165279;

        public static int ico_facebook = 2131165280;

        public static int ico_insta = 2131165281;

        public static int ico_sair = 2131165282;

        public static int ico_site = 2131165283;

        public static int ico_twitter = 2131165284;

        public static int ico_whats = 2131165285;

        public static int logo = 2131165286;

        public static int wifi = 2131165300;


        private drawable() {
        }
    }

    public static final class id {

        public static int BotaoStop = 2131296256;

        public static int Compartilhar = 2131296257;

        public static int Contato = 2131296258;

        public static int Facebook = 2131296259;

        public static int Insta = 2131296260;

        public static int PlayButton = 2131296261;

        public static int Sair = 2131296262;

        public static int Site = 2131296263;

        public static int Twitter = 2131296264;

        public static int Whats = 2131296265;

        public static int cabecalho = 2131296309;

        public static int conteudo = 2131296312;

        public static int exoplayer = 2131296365;

        public static int lin_lay = 2131296378;

        public static int llButton = 2131296381;

        public static int logomarca = 2131296382;

        public static int mensagem = 2131296383;

        public static int msgrolando = 2131296384;

        public static int progressBar = 2131296394;

        public static int rodape = 2131296397;

        public static int rodape2 = 2131296398;

        public static int textonomemusica = 2131296416;

        public static int textostatus = 2131296417;

        public static int volumebar = 2131296423;

        public static int webView1 = 2131296424;


        private id() {
        }
    }

    private R() {
    }

    public static final class layout {

        public static int activity_contato = 2131427328;

        public static int activity_offline = 2131427329;

        public static int activity_player = 2131427330;

        public static int splash = 2131427350;


        private layout() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 2131492864;

        public static int ic_launcher_round = 2131492865;


        private mipmap() {
        }
    }

    public static final class string {

        public static int app_name = 2131623937;

        public static int stream = 2131623998;

        public static int url = 2131623999;


        private string() {
        }
    }

    public static final class style {

        public static int AppBaseTheme = 2131689472;

        public static int AppTheme = 2131689473;

        public static int texto_status = 2131689513;


        private style() {
        }
    }
}
