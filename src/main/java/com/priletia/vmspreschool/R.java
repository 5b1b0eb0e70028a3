package com.priletia.vmspreschool;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int metaButtonBarButtonStyle = 2130903839;
        public static int metaButtonBarStyle = 2130903840;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int black_overlay = 2131034146;
        public static int colorAccent = 2131034165;
        public static int colorPrimary = 2131034166;
        public static int colorPrimaryDark = 2131034167;
        public static int purple_200 = 2131034891;
        public static int purple_500 = 2131034892;
        public static int purple_700 = 2131034893;
        public static int teal_200 = 2131034906;
        public static int teal_700 = 2131034907;
        public static int white = 2131034910;

        private color() {
        }
    }

    public static final class drawable {
        public static int button_shape = 2131165314;
        public static int delete_icon = 2131165334;
        public static int gradient_green = 2131165342;
        public static int ic_clear_white = 2131165351;
        public static int ic_launcher_background = 2131165354;
        public static int ic_launcher_foreground = 2131165355;
        public static int listviewbackground = 2131165368;
        public static int newlogo = 2131165428;
        public static int parent_logo = 2131165442;
        public static int parent_notifications = 2131165443;
        public static int parent_small = 2131165444;
        public static int pressbutton = 2131165445;
        public static int rectangularedittext = 2131165446;
        public static int textview_border = 2131165448;
        public static int tick = 2131165449;
        public static int whitetree = 2131165452;
        public static int yellow_button_normal = 2131165453;
        public static int yellow_button_press = 2131165454;
        public static int yellow_circularbutton = 2131165455;

        private drawable() {
        }
    }

    public static final class id {
        public static int BtnConfigWarningIgnore = 2131230723;
        public static int BtnRegister = 2131230724;
        public static int DownloadBranchProgress = 2131230726;
        public static int DownloadBranchTick = 2131230727;
        public static int DownloadChildProgress = 2131230728;
        public static int DownloadChildTick = 2131230729;
        public static int DownloadResourceProgress = 2131230730;
        public static int DownloadResourceTick = 2131230731;
        public static int DownloadSettingsProgress = 2131230732;
        public static int DownloadSettingsTick = 2131230733;
        public static int DownloadTagProgress = 2131230734;
        public static int DownloadTagTick = 2131230735;
        public static int LLLoginProgress = 2131230737;
        public static int LabelRegister = 2131230738;
        public static int LabelWait = 2131230739;
        public static int LinerLayoutConfigWarning = 2131230740;
        public static int LoginLayout = 2131230741;
        public static int Login_BtnRegister = 2131230742;
        public static int Login_BtnSubmit = 2131230743;
        public static int Login_Counter = 2131230744;
        public static int Login_PnlMessage = 2131230745;
        public static int Login_PnlNoInernet = 2131230746;
        public static int Login_ProgressBar = 2131230747;
        public static int Login_TxtMobileNumber = 2131230748;
        public static int Login_TxtProgresss = 2131230749;
        public static int a = 2131230759;
        public static int bntPdfNotSeen = 2131230844;
        public static int bntPdfShare = 2131230845;
        public static int btnCreateTag = 2131230856;
        public static int btnShowWeb = 2131230857;
        public static int btnSyncMaster = 2131230858;
        public static int btnSyncTag = 2131230859;
        public static int btn_changeNuber = 2131230860;
        public static int btn_dialog = 2131230861;
        public static int btn_register = 2131230862;
        public static int btnsendmail = 2131230863;
        public static int ivCrossMarkDelivery = 2131230998;
        public static int ivDialogPhoto = 2131230999;
        public static int mytag = 2131231073;
        public static int playschoolname = 2131231124;
        public static int pnl_LoginDetails = 2131231125;
        public static int pnl_PinDetails = 2131231126;
        public static int showCount = 2131231169;
        public static int snackbar_layout = 2131231178;
        public static int snackbar_text = 2131231179;
        public static int text_dialog = 2131231227;
        public static int txtChildName = 2131231256;
        public static int txtDiffNumber = 2131231257;
        public static int txtDivision = 2131231258;
        public static int txtEmailAddress = 2131231259;
        public static int txtInstituteName = 2131231260;
        public static int txtLabel = 2131231261;
        public static int txtName = 2131231262;
        public static int txtNumber = 2131231263;
        public static int txt_AuthKey = 2131231264;
        public static int txt_pin = 2131231265;
        public static int txt_text = 2131231266;
        public static int txtloginnoInternet = 2131231267;
        public static int webContent = 2131231283;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_login = 2131427356;
        public static int activity_registration = 2131427357;
        public static int activity_showmywebcontent = 2131427358;
        public static int checkpermission = 2131427361;
        public static int custommessagebox = 2131427363;
        public static int dialog_photo = 2131427379;
        public static int frontpage = 2131427380;
        public static int mainactiviy = 2131427388;
        public static int notregister = 2131427441;
        public static int snackbar_download_progress = 2131427445;
        public static int viewbranchlist = 2131427447;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int appresources = 2131689472;
        public static int jquery = 2131689474;
        public static int masterservicequeries = 2131689475;
        public static int no_internet = 2131689476;
        public static int nointernet = 2131689477;
        public static int queries = 2131689478;
        public static int tagtemplate = 2131689479;
        public static int teacherdb = 2131689480;
        public static int ykodetags = 2131689481;

        private raw() {
        }
    }

    public static final class string {
        public static int Terms_Condition = 2131755008;
        public static int app_name = 2131755039;
        public static int default_notification_channel_id = 2131755077;
        public static int default_web_client_id = 2131755078;
        public static int dummy_button = 2131755079;
        public static int dummy_content = 2131755080;
        public static int firebase_database_url = 2131755090;
        public static int gcm_defaultSenderId = 2131755091;
        public static int google_api_key = 2131755093;
        public static int google_app_id = 2131755094;
        public static int google_crash_reporting_api_key = 2131755095;
        public static int google_storage_bucket = 2131755096;
        public static int msg_token_fmt = 2131755138;
        public static int previousAuthKey = 2131755206;
        public static int project_id = 2131755207;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int ButtonSubmit = 2131820832;
        public static int ButtonSubmitRight = 2131820833;
        public static int EditBox = 2131820837;
        public static int EditBoxLeft = 2131820838;
        public static int FullscreenActionBarStyle = 2131820839;
        public static int FullscreenTheme = 2131820840;
        public static int HeadingLabel = 2131820841;
        public static int HeadingLabelLeft = 2131820842;
        public static int HeadingLabelLeftSelected = 2131820843;
        public static int HeadingLabelLogin = 2131820844;
        public static int HeadingLinearLayout = 2131820845;
        public static int HoloTitleText = 2131820846;
        public static int MyActionBar = 2131820867;
        public static int MyAlertDialogStyle = 2131820868;
        public static int NormalLabel = 2131820869;
        public static int SpinnerObj = 2131820963;
        public static int SubHeadingLabel = 2131820964;
        public static int TextObj = 2131821085;
        public static int Theme_Vmspreschool = 2131821193;
        public static int noAnimTheme = 2131821692;

        private style() {
        }
    }

    public static final class styleable {
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int[] ButtonBarContainerTheme = {2130903839, 2130903840};

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int filepaths = 2131951618;

        private xml() {
        }
    }
}
