package com.obmenex.lianshang;

public final class R {
    public static final class anim {
        public static final int cycle_anim=0x7f040000;
        public static final int home_anim=0x7f040001;
        public static final int interpolator_cycle=0x7f040002;
        public static final int my_alpha_action=0x7f040003;
        public static final int push_bottom_in=0x7f040004;
        public static final int push_bottom_in2=0x7f040005;
        public static final int push_bottom_out=0x7f040006;
        public static final int push_left_in=0x7f040007;
        public static final int push_left_out=0x7f040008;
        public static final int shake=0x7f040009;
        public static final int shake_x=0x7f04000a;
        public static final int shake_y=0x7f04000b;
        public static final int wave_scale=0x7f04000c;
        public static final int zoom_enter=0x7f04000d;
        public static final int zoom_exit=0x7f04000e;
    }
    public static final class attr {
        public static final int adapterViewBackground=0x7f01001c;
        public static final int arrowGreenUp=0x7f01001a;
        public static final int arrowRedUp=0x7f01001b;
        public static final int aspect=0x7f010013;
        public static final int behindOffset=0x7f010023;
        public static final int behindScrollScale=0x7f010025;
        public static final int behindWidth=0x7f010024;
        public static final int border_color=0x7f010005;
        public static final int border_width=0x7f010004;
        public static final int btnNormal=0x7f010015;
        public static final int btnTouched=0x7f010016;
        public static final int centered=0x7f010000;
        public static final int circleGreen=0x7f010018;
        public static final int circleNormal=0x7f010017;
        public static final int circleRed=0x7f010019;
        public static final int count=0x7f01000d;
        public static final int fadeDegree=0x7f01002b;
        public static final int fadeEnabled=0x7f01002a;
        public static final int fletBackground=0x7f01000c;
        public static final int fletPadding=0x7f010007;
        public static final int fletPaddingBottom=0x7f01000b;
        public static final int fletPaddingLeft=0x7f010008;
        public static final int fletPaddingRight=0x7f01000a;
        public static final int fletPaddingTop=0x7f010009;
        public static final int fletTextAppearance=0x7f010006;
        public static final int headerBackground=0x7f01001d;
        public static final int headerTextColor=0x7f01001e;
        public static final int line=0x7f010014;
        public static final int mode=0x7f01001f;
        public static final int modee=0x7f010020;
        public static final int point_normal_color=0x7f010011;
        public static final int point_radius=0x7f010012;
        public static final int point_seleted_color=0x7f010010;
        public static final int point_size=0x7f01000f;
        public static final int selectedColor=0x7f010001;
        public static final int selectorDrawable=0x7f01002d;
        public static final int selectorEnabled=0x7f01002c;
        public static final int shadowDrawable=0x7f010028;
        public static final int shadowWidth=0x7f010029;
        public static final int space=0x7f01000e;
        public static final int strokeWidth=0x7f010002;
        public static final int touchModeAbove=0x7f010026;
        public static final int touchModeBehind=0x7f010027;
        public static final int unselectedColor=0x7f010003;
        public static final int viewAbove=0x7f010021;
        public static final int viewBehind=0x7f010022;
        public static final int vpiCirclePageIndicatorStyle=0x7f01002e;
        public static final int vpiIconPageIndicatorStyle=0x7f01002f;
        public static final int vpiLinePageIndicatorStyle=0x7f010030;
        public static final int vpiTabPageIndicatorStyle=0x7f010032;
        public static final int vpiTitlePageIndicatorStyle=0x7f010031;
        public static final int vpiUnderlinePageIndicatorStyle=0x7f010033;
    }
    public static final class color {
        public static final int B3_gray=0x7f070000;
        public static final int EF_gray=0x7f070001;
        public static final int black=0x7f070002;
        public static final int black6e=0x7f070003;
        public static final int black_9f=0x7f070004;
        public static final int blue=0x7f070005;
        public static final int bt_blue=0x7f070006;
        public static final int color_hei_8=0x7f070007;
        public static final int crop_background=0x7f070008;
        public static final int gesture_background=0x7f070009;
        public static final int gray=0x7f07000a;
        public static final int gray_black=0x7f07000b;
        public static final int gray_light=0x7f07000c;
        public static final int gray_white=0x7f07000d;
        public static final int green=0x7f07000e;
        public static final int guide_color=0x7f07000f;
        public static final int inputmoney_button2_normal=0x7f070010;
        public static final int inputmoney_button2_pressed=0x7f070011;
        public static final int inputmoney_button_normal=0x7f070012;
        public static final int inputmoney_button_pressed=0x7f070013;
        public static final int inputmoney_text2_color=0x7f070014;
        public static final int inputmoney_text_color=0x7f070015;
        public static final int light=0x7f070016;
        public static final int light_black=0x7f070017;
        public static final int light_gray=0x7f070018;
        public static final int lightblack=0x7f070019;
        public static final int list_divider=0x7f07001a;
        public static final int listview_divider=0x7f07001b;
        public static final int listview_item_bg_p=0x7f07001c;
        public static final int low_gray=0x7f07001d;
        public static final int main_divice=0x7f07001e;
        public static final int main_item_bg_p=0x7f07001f;
        public static final int menu_textcolor=0x7f070020;
        public static final int money_blue=0x7f070021;
        public static final int money_white=0x7f070022;
        public static final int more_divice=0x7f070023;
        public static final int orange=0x7f070024;
        public static final int oriange=0x7f070025;
        public static final int paymentbackgroup=0x7f070026;
        public static final int pink=0x7f070027;
        public static final int red=0x7f070028;
        public static final int register_bg=0x7f070029;
        public static final int snow=0x7f07002a;
        public static final int title_bar_bg=0x7f07002b;
        public static final int trans_black=0x7f07002c;
        public static final int transparent=0x7f07002d;
        public static final int white=0x7f07002e;
        public static final int wihte=0x7f07002f;
        public static final int window_bg=0x7f070030;
        public static final int yellow=0x7f070031;
    }
    public static final class dimen {
        public static final int activity_header=0x7f060001;
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_title_top=0x7f060002;
        public static final int activity_vertical_margin=0x7f060003;
        public static final int btn_height=0x7f060004;
        public static final int btn_width=0x7f060005;
        public static final int edit_height=0x7f060006;
        public static final int equipment_hight=0x7f060007;
        public static final int f_10=0x7f060008;
        public static final int f_11=0x7f060009;
        public static final int f_12=0x7f06000a;
        public static final int f_13=0x7f06000b;
        public static final int f_14=0x7f06000c;
        public static final int f_15=0x7f06000d;
        public static final int f_16=0x7f06000e;
        public static final int f_17=0x7f06000f;
        public static final int f_18=0x7f060010;
        public static final int f_19=0x7f060011;
        public static final int f_20=0x7f060012;
        public static final int f_21=0x7f060013;
        public static final int f_22=0x7f060014;
        public static final int f_23=0x7f060015;
        public static final int home_image_pull=0x7f060016;
        public static final int image_hight=0x7f060017;
        public static final int image_size=0x7f060018;
        public static final int inputmoney_test_size=0x7f060019;
        public static final int key_height=0x7f06001a;
        public static final int marginright=0x7f06001b;
        public static final int menu_image_wh=0x7f06001c;
        public static final int more_view_h=0x7f06001d;
        public static final int mp_10=0x7f06001e;
        public static final int mp_15=0x7f06001f;
        public static final int mp_2=0x7f060020;
        public static final int mp_20=0x7f060021;
        public static final int mp_25=0x7f060022;
        public static final int mp_30=0x7f060023;
        public static final int mp_35=0x7f060024;
        public static final int mp_40=0x7f060025;
        public static final int mp_45=0x7f060026;
        public static final int mp_5=0x7f060027;
        public static final int mp_50=0x7f060028;
        public static final int mp_60=0x7f060029;
        public static final int mp_80=0x7f06002a;
        public static final int mp_90=0x7f06002b;
        public static final int numberSize=0x7f06002c;
        public static final int numberheight=0x7f06002d;
        public static final int padding_five=0x7f06002e;
        public static final int padding_twenty=0x7f06002f;
        public static final int pading_left=0x7f060030;
        public static final int pop_gridview_hight=0x7f060031;
        public static final int qrcode_max_hight=0x7f060032;
        public static final int qrcode_max_width=0x7f060033;
        public static final int title_height=0x7f060034;
        public static final int wh_0=0x7f060035;
    }
    public static final class drawable {
        public static final int a1=0x7f020000;
        public static final int account_f5=0x7f020001;
        public static final int account_jiaoycx=0x7f020002;
        public static final int account_mycard=0x7f020003;
        public static final int account_shengqtx=0x7f020004;
        public static final int account_shengqtxl=0x7f020005;
        public static final int account_shimrz=0x7f020006;
        public static final int account_shuakqsz=0x7f020007;
        public static final int account_tab_bg=0x7f020008;
        public static final int add_bank_im=0x7f020009;
        public static final int add_bg=0x7f02000a;
        public static final int app_list_corner_shape_loading_bg_listview=0x7f02000b;
        public static final int app_panel_friendcard_icon=0x7f02000c;
        public static final int application_bg_welcome=0x7f02000d;
        public static final int back=0x7f02000e;
        public static final int back_btn=0x7f02000f;
        public static final int bank_card_im=0x7f020010;
        public static final int bank_input_bg=0x7f020011;
        public static final int banner01=0x7f020012;
        public static final int banner02=0x7f020013;
        public static final int banner03=0x7f020014;
        public static final int bg=0x7f020015;
        public static final int bill_divice=0x7f020016;
        public static final int bill_icon=0x7f020017;
        public static final int bill_text_click_color=0x7f020018;
        public static final int biz_ad_new_version1_bg=0x7f020019;
        public static final int btn_keyboard_key=0x7f02001a;
        public static final int btn_menu01_default=0x7f02001b;
        public static final int btn_menu01_enter=0x7f02001c;
        public static final int btn_menu02_default=0x7f02001d;
        public static final int btn_menu02_enter=0x7f02001e;
        public static final int btn_menu03_default=0x7f02001f;
        public static final int btn_menu03_enter=0x7f020020;
        public static final int btn_menu04_default=0x7f020021;
        public static final int btn_menu04_enter=0x7f020022;
        public static final int btn_red_yuanjiao=0x7f020023;
        public static final int btn_style_alert_dialog_background=0x7f020024;
        public static final int btn_style_alert_dialog_button=0x7f020025;
        public static final int btn_style_alert_dialog_button_normal=0x7f020026;
        public static final int btn_style_alert_dialog_button_pressed=0x7f020027;
        public static final int btn_style_alert_dialog_cancel=0x7f020028;
        public static final int btn_style_alert_dialog_cancel_normal=0x7f020029;
        public static final int btn_style_alert_dialog_special=0x7f02002a;
        public static final int btn_style_alert_dialog_special_normal=0x7f02002b;
        public static final int btn_style_alert_dialog_special_pressed=0x7f02002c;
        public static final int button=0x7f02002d;
        public static final int button_normal=0x7f02002e;
        public static final int button_press=0x7f02002f;
        public static final int buttonfooter=0x7f020030;
        public static final int camera_view_bg=0x7f020031;
        public static final int card_avatar=0x7f020032;
        public static final int card_icon=0x7f020033;
        public static final int center_normal=0x7f020034;
        public static final int center_pressed=0x7f020035;
        public static final int clear=0x7f020036;
        public static final int common_btn_green=0x7f020037;
        public static final int common_btn_red=0x7f020038;
        public static final int connect_card=0x7f020039;
        public static final int cp_bg=0x7f02003a;
        public static final int dayuhao=0x7f02003b;
        public static final int delete=0x7f02003c;
        public static final int divider=0x7f02003d;
        public static final int duihao=0x7f02003e;
        public static final int edit_bg=0x7f02003f;
        public static final int epos=0x7f020040;
        public static final int exit=0x7f020041;
        public static final int fjp_bg=0x7f020042;
        public static final int forget_image=0x7f020043;
        public static final int gesture_btn=0x7f020044;
        public static final int gesture_create_grid_selected=0x7f020045;
        public static final int gesture_guide_pic=0x7f020046;
        public static final int gesture_pattern_item_bg=0x7f020047;
        public static final int gesture_pattern_selected=0x7f020048;
        public static final int gesture_pattern_selected_wrong=0x7f020049;
        public static final int gold_icon=0x7f02004a;
        public static final int guide_bg=0x7f02004b;
        public static final int guide_btn=0x7f02004c;
        public static final int guide_normal=0x7f02004d;
        public static final int guide_select=0x7f02004e;
        public static final int hcp_bg=0x7f02004f;
        public static final int home_1=0x7f020050;
        public static final int home_1_on=0x7f020051;
        public static final int home_2=0x7f020052;
        public static final int home_2_on=0x7f020053;
        public static final int home_3=0x7f020054;
        public static final int home_3_on=0x7f020055;
        public static final int home_bg=0x7f020056;
        public static final int home_d0zf=0x7f020057;
        public static final int home_huafcz=0x7f020058;
        public static final int home_jiaoymx=0x7f020059;
        public static final int home_jiayk=0x7f02005a;
        public static final int home_kuaijt1=0x7f02005b;
        public static final int home_liulb=0x7f02005c;
        public static final int home_new_adv=0x7f02005d;
        public static final int home_new_huafcz=0x7f02005e;
        public static final int home_new_huafcz_bg=0x7f02005f;
        public static final int home_new_jiaoymx=0x7f020060;
        public static final int home_new_jiaoymx_bg=0x7f020061;
        public static final int home_new_qingsls=0x7f020062;
        public static final int home_new_qingsls_bg=0x7f020063;
        public static final int home_new_shanghsk=0x7f020064;
        public static final int home_new_shanghsk_bg=0x7f020065;
        public static final int home_new_tixjl=0x7f020066;
        public static final int home_new_tixjl_bg=0x7f020067;
        public static final int home_new_xinykhd=0x7f020068;
        public static final int home_new_xinykhd_bg=0x7f020069;
        public static final int home_qingsls=0x7f02006a;
        public static final int home_shanghsk=0x7f02006b;
        public static final int home_shuidm=0x7f02006c;
        public static final int home_t0zf=0x7f02006d;
        public static final int home_xinykhd=0x7f02006e;
        public static final int home_yuecx=0x7f02006f;
        public static final int hometab=0x7f020070;
        public static final int hometabheight=0x7f020071;
        public static final int ic_action_search=0x7f020072;
        public static final int ic_dialog_keyboard=0x7f020073;
        public static final int ic_launcher=0x7f020074;
        public static final int ic_pulltorefresh_arrow=0x7f020075;
        public static final int ic_pulltorefresh_arrow_up=0x7f020076;
        public static final int icon01=0x7f020077;
        public static final int icon02=0x7f020078;
        public static final int icon03=0x7f020079;
        public static final int icon04=0x7f02007a;
        public static final int icon05=0x7f02007b;
        public static final int icon06=0x7f02007c;
        public static final int icon07=0x7f02007d;
        public static final int icon08=0x7f02007e;
        public static final int icon09=0x7f02007f;
        public static final int icon10=0x7f020080;
        public static final int icon11=0x7f020081;
        public static final int icon12=0x7f020082;
        public static final int image_01=0x7f020083;
        public static final int image_progress=0x7f020084;
        public static final int indicator_lock_area=0x7f020085;
        public static final int input_edit_bottom_default=0x7f020086;
        public static final int input_edit_top_default=0x7f020087;
        public static final int input_image=0x7f020088;
        public static final int inputmoney_button_bg=0x7f020089;
        public static final int inputmoney_button_bg1=0x7f02008a;
        public static final int jiancgx=0x7f02008b;
        public static final int jk_bg=0x7f02008c;
        public static final int jk_view_bg=0x7f02008d;
        public static final int keyboard_backspace=0x7f02008e;
        public static final int lanya=0x7f02008f;
        public static final int layoutbroder=0x7f020090;
        public static final int layoutbroderdown=0x7f020091;
        public static final int left_normal=0x7f020092;
        public static final int left_pressed=0x7f020093;
        public static final int lepals=0x7f020094;
        public static final int listview_itme_bg=0x7f020095;
        public static final int listview_top=0x7f020096;
        public static final int lm_bg=0x7f020097;
        public static final int load_progressbar_style=0x7f020098;
        public static final int lock=0x7f020099;
        public static final int lock_im=0x7f02009a;
        public static final int login_bg=0x7f02009b;
        public static final int login_btn=0x7f02009c;
        public static final int login_logo=0x7f02009d;
        public static final int login_normal=0x7f02009e;
        public static final int login_portrait_image=0x7f02009f;
        public static final int login_pressed=0x7f0200a0;
        public static final int login_user_image_bg=0x7f0200a1;
        public static final int login_view_bg=0x7f0200a2;
        public static final int logo=0x7f0200a3;
        public static final int logo_new_title=0x7f0200a4;
        public static final int logobg=0x7f0200a5;
        public static final int logobg_rfb=0x7f0200a6;
        public static final int lpls_logo=0x7f0200a7;
        public static final int ls_bg=0x7f0200a8;
        public static final int main_item_bg=0x7f0200a9;
        public static final int main_preesed_bg=0x7f0200aa;
        public static final int main_tab_bg=0x7f0200ab;
        public static final int money_btn=0x7f0200ac;
        public static final int more=0x7f0200ad;
        public static final int more_bg=0x7f0200ae;
        public static final int more_guanywm=0x7f0200af;
        public static final int more_item_divice=0x7f0200b0;
        public static final int more_jiancgx=0x7f0200b1;
        public static final int more_lianxwm=0x7f0200b2;
        public static final int more_mimgl=0x7f0200b3;
        public static final int more_rz_bg=0x7f0200b4;
        public static final int more_scid_btn=0x7f0200b5;
        public static final int more_tab_bg=0x7f0200b6;
        public static final int more_zhanghbq=0x7f0200b7;
        public static final int moretab=0x7f0200b8;
        public static final int moretabh=0x7f0200b9;
        public static final int mylist_corner_center=0x7f0200ba;
        public static final int mylist_corner_center_normal=0x7f0200bb;
        public static final int mylist_corner_center_press=0x7f0200bc;
        public static final int mylist_corner_line=0x7f0200bd;
        public static final int myprogress_style=0x7f0200be;
        public static final int no_card=0x7f0200bf;
        public static final int normal_key_bg=0x7f0200c0;
        public static final int normal_key_hl_bg=0x7f0200c1;
        public static final int passdword_image=0x7f0200c2;
        public static final int perm_group_location=0x7f0200c3;
        public static final int perm_group_location_normal=0x7f0200c4;
        public static final int perm_group_location_selected=0x7f0200c5;
        public static final int person_card=0x7f0200c6;
        public static final int progress_loading=0x7f0200c7;
        public static final int q1=0x7f0200c8;
        public static final int q2=0x7f0200c9;
        public static final int q3=0x7f0200ca;
        public static final int q4=0x7f0200cb;
        public static final int real_et_yuanjiao=0x7f0200cc;
        public static final int right_normal=0x7f0200cd;
        public static final int right_pressed=0x7f0200ce;
        public static final int sdjf_bg=0x7f0200cf;
        public static final int selector_home=0x7f0200d0;
        public static final int selector_more=0x7f0200d1;
        public static final int selector_person=0x7f0200d2;
        public static final int selector_tab=0x7f0200d3;
        public static final int selector_tab_center=0x7f0200d4;
        public static final int selector_tab_left=0x7f0200d5;
        public static final int selector_tab_right=0x7f0200d6;
        public static final int selector_water=0x7f0200d7;
        public static final int shigong=0x7f0200d8;
        public static final int show=0x7f0200d9;
        public static final int show_info_bg=0x7f0200da;
        public static final int sign=0x7f0200db;
        public static final int sjcz_bg=0x7f0200dc;
        public static final int sk_bg=0x7f0200dd;
        public static final int skin_color_button=0x7f0200de;
        public static final int skin_common_btn_green_disable=0x7f0200df;
        public static final int skin_common_btn_green_normal=0x7f0200e0;
        public static final int skin_common_btn_green_pressed=0x7f0200e1;
        public static final int skin_common_btn_red_disabled=0x7f0200e2;
        public static final int skin_common_btn_red_pressed=0x7f0200e3;
        public static final int skin_common_btn_red_unpressed=0x7f0200e4;
        public static final int susses=0x7f0200e5;
        public static final int susses_x=0x7f0200e6;
        public static final int symkeyboarddelete=0x7f0200e7;
        public static final int symkeyboarddone=0x7f0200e8;
        public static final int symkeyboardleft=0x7f0200e9;
        public static final int symkeyboardright=0x7f0200ea;
        public static final int symkeyboardsearch=0x7f0200eb;
        public static final int symkeyboardshift=0x7f0200ec;
        public static final int symkeyboardspace=0x7f0200ed;
        public static final int tab_text_click_color=0x7f0200ee;
        public static final int tab_text_click_image1=0x7f0200ef;
        public static final int tab_text_click_image2=0x7f0200f0;
        public static final int tab_text_click_image3=0x7f0200f1;
        public static final int test=0x7f0200f2;
        public static final int title_bg=0x7f0200f3;
        public static final int title_logo=0x7f0200f4;
        public static final int trans=0x7f020103;
        public static final int turn_off=0x7f0200f5;
        public static final int turn_on=0x7f0200f6;
        public static final int user_image=0x7f0200f7;
        public static final int view_yuanjiao=0x7f0200f8;
        public static final int view_yuanjiao_xiaopiao=0x7f0200f9;
        public static final int welcome_bg=0x7f0200fa;
        public static final int xiaoguotu=0x7f0200fb;
        public static final int xlistview_arrow=0x7f0200fc;
        public static final int xssd_bg=0x7f0200fd;
        public static final int xy_bg=0x7f0200fe;
        public static final int yecx_bg=0x7f0200ff;
        public static final int yinpin=0x7f020100;
        public static final int yxcz_bg=0x7f020101;
        public static final int zz_bg=0x7f020102;
    }
    public static final class id {
        public static final int ImageView01=0x7f0b007c;
        public static final int ScrollLayout=0x7f0b00cf;
        public static final int TextView02=0x7f0b001b;
        public static final int aaadasdasd=0x7f0b00b1;
        public static final int about_banbsm=0x7f0b000d;
        public static final int about_fank=0x7f0b000e;
        public static final int about_info=0x7f0b000b;
        public static final int about_jiancgx=0x7f0b000c;
        public static final int about_qupf=0x7f0b000f;
        public static final int account_f5=0x7f0b00a8;
        public static final int account_jiaoycx=0x7f0b00ae;
        public static final int account_jieyyysr=0x7f0b00a7;
        public static final int account_jistx=0x7f0b00ac;
        public static final int account_kejtyysr=0x7f0b00aa;
        public static final int account_layout_账户注销=0x7f0b00b7;
        public static final int account_mycard=0x7f0b00af;
        public static final int account_puttx=0x7f0b00ab;
        public static final int account_shengqtx=0x7f0b00ad;
        public static final int account_shimrz=0x7f0b00b4;
        public static final int account_shuakqsz=0x7f0b00b5;
        public static final int account_text_shimrz=0x7f0b00a9;
        public static final int account_修改密码=0x7f0b00b6;
        public static final int aco_no=0x7f0b003d;
        public static final int action_settings=0x7f0b014e;
        public static final int amoumt=0x7f0b0045;
        public static final int auth_no=0x7f0b0041;
        public static final int bankName=0x7f0b007e;
        public static final int batch_no=0x7f0b003f;
        public static final int both=0x7f0b0003;
        public static final int bottom_layout=0x7f0b00cd;
        public static final int bt1=0x7f0b002e;
        public static final int bt10=0x7f0b0029;
        public static final int bt11=0x7f0b0031;
        public static final int bt12=0x7f0b002d;
        public static final int bt2=0x7f0b002f;
        public static final int bt3=0x7f0b0030;
        public static final int bt4=0x7f0b002a;
        public static final int bt5=0x7f0b002b;
        public static final int bt6=0x7f0b002c;
        public static final int bt7=0x7f0b0026;
        public static final int bt8=0x7f0b0027;
        public static final int bt9=0x7f0b0028;
        public static final int btn=0x7f0b00d1;
        public static final int btn_cancel=0x7f0b005a;
        public static final int btn_pick_photo=0x7f0b0059;
        public static final int btn_take_photo=0x7f0b0058;
        public static final int cancelButton=0x7f0b0062;
        public static final int cankaohao=0x7f0b0043;
        public static final int card=0x7f0b0024;
        public static final int cardNo=0x7f0b007f;
        public static final int cardNum=0x7f0b0010;
        public static final int card_bankcard=0x7f0b0123;
        public static final int card_card=0x7f0b0119;
        public static final int card_cerNo=0x7f0b011b;
        public static final int card_check=0x7f0b0121;
        public static final int card_cvv2=0x7f0b011d;
        public static final int card_idcard=0x7f0b0124;
        public static final int card_money=0x7f0b00bb;
        public static final int card_month=0x7f0b011e;
        public static final int card_name=0x7f0b011a;
        public static final int card_num=0x7f0b00c0;
        public static final int card_num_txt=0x7f0b00bf;
        public static final int card_number=0x7f0b003b;
        public static final int card_phone=0x7f0b0120;
        public static final int card_year=0x7f0b011f;
        public static final int cardnum_num=0x7f0b00b3;
        public static final int cardnum_view=0x7f0b00b2;
        public static final int center_btn=0x7f0b0140;
        public static final int changeUser=0x7f0b009a;
        public static final int channel=0x7f0b00c3;
        public static final int checkBox1=0x7f0b004d;
        public static final int choisebuiss_esc=0x7f0b0053;
        public static final int choisebuiss_item_1=0x7f0b0050;
        public static final int choisebuiss_item_2=0x7f0b0051;
        public static final int choisebuiss_item_3=0x7f0b0052;
        public static final int choisebuiss_item_text=0x7f0b004f;
        public static final int choisebuiss_title=0x7f0b004e;
        public static final int cp_layout=0x7f0b00dd;
        public static final int date=0x7f0b0023;
        public static final int debug_esc=0x7f0b0056;
        public static final int debug_text=0x7f0b0055;
        public static final int delete_btn=0x7f0b013c;
        public static final int deviceChoise=0x7f0b001d;
        public static final int deviceList=0x7f0b0061;
        public static final int divice=0x7f0b00c7;
        public static final int duihao_lanya=0x7f0b0016;
        public static final int duihao_yinpin=0x7f0b0014;
        public static final int edit_all_keyboard=0x7f0b0020;
        public static final int edit_number_keyboard=0x7f0b0021;
        public static final int exp_date=0x7f0b0044;
        public static final int fjp_layout=0x7f0b00e9;
        public static final int forget_btn=0x7f0b00d9;
        public static final int fullscreen=0x7f0b0008;
        public static final int gesturepwd_create_lockview=0x7f0b0091;
        public static final int gesturepwd_create_text=0x7f0b0090;
        public static final int gesturepwd_guide_btn=0x7f0b0095;
        public static final int gesturepwd_guide_text=0x7f0b0094;
        public static final int gesturepwd_setting_preview=0x7f0b0086;
        public static final int gesturepwd_setting_preview_0=0x7f0b0087;
        public static final int gesturepwd_setting_preview_1=0x7f0b0088;
        public static final int gesturepwd_setting_preview_2=0x7f0b0089;
        public static final int gesturepwd_setting_preview_3=0x7f0b008a;
        public static final int gesturepwd_setting_preview_4=0x7f0b008b;
        public static final int gesturepwd_setting_preview_5=0x7f0b008c;
        public static final int gesturepwd_setting_preview_6=0x7f0b008d;
        public static final int gesturepwd_setting_preview_7=0x7f0b008e;
        public static final int gesturepwd_setting_preview_8=0x7f0b008f;
        public static final int gesturepwd_unlock_face=0x7f0b0096;
        public static final int gesturepwd_unlock_failtip=0x7f0b0098;
        public static final int gesturepwd_unlock_lockview=0x7f0b0099;
        public static final int gesturepwd_unlock_text=0x7f0b0097;
        public static final int gold=0x7f0b00bc;
        public static final int goto_load=0x7f0b0144;
        public static final int hcp_layout=0x7f0b00ea;
        public static final int header=0x7f0b013b;
        public static final int header_image=0x7f0b00a6;
        public static final int home_scroll=0x7f0b00e3;
        public static final int home_t0zf=0x7f0b00e4;
        public static final int home_tixjl=0x7f0b00dc;
        public static final int idcard=0x7f0b007d;
        public static final int imageView1=0x7f0b001c;
        public static final int imageView2=0x7f0b001f;
        public static final int img_lanya=0x7f0b0015;
        public static final int img_yinpin=0x7f0b0013;
        public static final int indicator=0x7f0b00e2;
        public static final int infotext=0x7f0b0146;
        public static final int iss_no=0x7f0b003c;
        public static final int keyboard_view=0x7f0b0022;
        public static final int lanya40=0x7f0b0017;
        public static final int layout=0x7f0b0063;
        public static final int layout01=0x7f0b0143;
        public static final int left=0x7f0b0006;
        public static final int left_btn=0x7f0b013f;
        public static final int linearLayout=0x7f0b00ed;
        public static final int linearLayout1=0x7f0b00d0;
        public static final int linearLayout2=0x7f0b0109;
        public static final int linearLayout3=0x7f0b00f9;
        public static final int listView=0x7f0b006d;
        public static final int list_item_textview=0x7f0b009b;
        public static final int loading_msg=0x7f0b0145;
        public static final int lockHeight=0x7f0b0000;
        public static final int lockWidth=0x7f0b0001;
        public static final int logc_con=0x7f0b00d3;
        public static final int login_ayout=0x7f0b00c8;
        public static final int login_out_btn=0x7f0b0116;
        public static final int login_submit=0x7f0b00f5;
        public static final int login_title=0x7f0b00eb;
        public static final int login_wjmm_duanxyz=0x7f0b00fb;
        public static final int login_wjmm_duanxyzbtn=0x7f0b00fc;
        public static final int login_wjmm_idcard=0x7f0b00fd;
        public static final int login_wjpwd=0x7f0b00f7;
        public static final int login_zhuce=0x7f0b00f6;
        public static final int logo=0x7f0b00d4;
        public static final int ls_layout=0x7f0b00e6;
        public static final int main=0x7f0b0033;
        public static final int mainRLayout=0x7f0b00ce;
        public static final int margin=0x7f0b0009;
        public static final int menu_back=0x7f0b00a2;
        public static final int menu_next=0x7f0b00a5;
        public static final int menu_title=0x7f0b00a4;
        public static final int menu_title_image=0x7f0b00a3;
        public static final int merchant_name=0x7f0b0038;
        public static final int mfrchant_no=0x7f0b0039;
        public static final int minsheng=0x7f0b0018;
        public static final int modify=0x7f0b0019;
        public static final int money=0x7f0b00cb;
        public static final int money_layout=0x7f0b00ba;
        public static final int more_fengxiang=0x7f0b0111;
        public static final int more_guanywm=0x7f0b0114;
        public static final int more_jiancgx=0x7f0b0113;
        public static final int more_lianxwm=0x7f0b0115;
        public static final int more_mimgl=0x7f0b0112;
        public static final int more_scid_btn=0x7f0b010f;
        public static final int more_user_phone=0x7f0b0110;
        public static final int msg=0x7f0b0084;
        public static final int mycard_view=0x7f0b00b0;
        public static final int nav_bar=0x7f0b000a;
        public static final int nine_con=0x7f0b00d6;
        public static final int notificationImage=0x7f0b009c;
        public static final int notificationPercent=0x7f0b009e;
        public static final int notificationProgress=0x7f0b009f;
        public static final int notificationTitle=0x7f0b009d;
        public static final int ok_btn=0x7f0b013d;
        public static final int one_layout=0x7f0b00be;
        public static final int pager=0x7f0b00e1;
        public static final int passdword_image=0x7f0b00f3;
        public static final int passdword_lg=0x7f0b0077;
        public static final int passdword_lg3=0x7f0b00ca;
        public static final int passdword_new=0x7f0b010d;
        public static final int passdword_newtwo=0x7f0b010c;
        public static final int passdword_oldone=0x7f0b010b;
        public static final int passward_show=0x7f0b00f4;
        public static final int password_lg_view=0x7f0b00f2;
        public static final int pifa=0x7f0b001a;
        public static final int pop_layout=0x7f0b0057;
        public static final int progress=0x7f0b0083;
        public static final int pullDownFromTop=0x7f0b0004;
        public static final int pullUpFromBottom=0x7f0b0005;
        public static final int pull_to_load_image=0x7f0b0066;
        public static final int pull_to_load_progress=0x7f0b0067;
        public static final int pull_to_load_text=0x7f0b0068;
        public static final int pull_to_refresh_header=0x7f0b0065;
        public static final int pull_to_refresh_image=0x7f0b006a;
        public static final int pull_to_refresh_progress=0x7f0b0069;
        public static final int pull_to_refresh_text=0x7f0b006b;
        public static final int pull_to_refresh_updated_at=0x7f0b006c;
        public static final int pwd_shousimm_onoff=0x7f0b010a;
        public static final int pwd_shousmm=0x7f0b0108;
        public static final int pwd_submit=0x7f0b010e;
        public static final int qqqinfo_view=0x7f0b0037;
        public static final int qqqsignname=0x7f0b0046;
        public static final int qqqtitle_view=0x7f0b0036;
        public static final int qz_laypout=0x7f0b0139;
        public static final int qz_txt=0x7f0b0117;
        public static final int register_back=0x7f0b0126;
        public static final int register_button=0x7f0b0049;
        public static final int register_duanxyz=0x7f0b012b;
        public static final int register_duanxyzbtn=0x7f0b012c;
        public static final int register_phoneCodes=0x7f0b0129;
        public static final int register_showCode=0x7f0b012a;
        public static final int register_submit=0x7f0b0128;
        public static final int register_title=0x7f0b0127;
        public static final int register_view=0x7f0b0125;
        public static final int register_xieyi=0x7f0b0135;
        public static final int reigister_xieyi_ty=0x7f0b0134;
        public static final int reigister_xieyi_ty2=0x7f0b0138;
        public static final int renzheng_view=0x7f0b007b;
        public static final int res_info=0x7f0b00d7;
        public static final int reset_btn=0x7f0b0092;
        public static final int reset_sd_btn=0x7f0b0118;
        public static final int right=0x7f0b0007;
        public static final int right_btn=0x7f0b0093;
        public static final int rootView=0x7f0b0085;
        public static final int scid_info_view=0x7f0b0079;
        public static final int scid_info_view_btn=0x7f0b007a;
        public static final int scrollView1=0x7f0b004a;
        public static final int scrollView2=0x7f0b004b;
        public static final int sdjf_layout=0x7f0b00e0;
        public static final int shenfenf=0x7f0b0081;
        public static final int shenfengz=0x7f0b0080;
        public static final int shenfenq=0x7f0b0082;
        public static final int shijmoney=0x7f0b0148;
        public static final int shou_k_btn=0x7f0b00bd;
        public static final int shou_kuan=0x7f0b00c5;
        public static final int shou_kuan_txt=0x7f0b00c4;
        public static final int showMoney=0x7f0b0025;
        public static final int show_images=0x7f0b00db;
        public static final int show_result=0x7f0b013e;
        public static final int show_set_info=0x7f0b00d5;
        public static final int show_txt=0x7f0b00b9;
        public static final int shuaka_btn=0x7f0b0032;
        public static final int sign=0x7f0b0047;
        public static final int sjcz_layout=0x7f0b00e7;
        public static final int sk_layout=0x7f0b00b8;
        public static final int skje_txt=0x7f0b013a;
        public static final int spinner1=0x7f0b011c;
        public static final int spinner2=0x7f0b0132;
        public static final int spinner3=0x7f0b0133;
        public static final int square=0x7f0b0002;
        public static final int submit_bt=0x7f0b0012;
        public static final int submit_btn=0x7f0b00cc;
        public static final int sxfy=0x7f0b00c1;
        public static final int tab_content=0x7f0b0103;
        public static final int tab_rb_a=0x7f0b0105;
        public static final int tab_rb_b=0x7f0b0106;
        public static final int tab_rb_c=0x7f0b0107;
        public static final int tableRow1=0x7f0b00a0;
        public static final int tablet_cancel=0x7f0b014c;
        public static final int tablet_clear=0x7f0b014b;
        public static final int tablet_ok=0x7f0b014a;
        public static final int tablet_view=0x7f0b0149;
        public static final int tabs_rg=0x7f0b0104;
        public static final int tel_call=0x7f0b005d;
        public static final int tel_cancel=0x7f0b005c;
        public static final int tel_text=0x7f0b005b;
        public static final int tel_title=0x7f0b0054;
        public static final int terminal_no=0x7f0b003a;
        public static final int text=0x7f0b0034;
        public static final int textView1=0x7f0b004c;
        public static final int textView2=0x7f0b0048;
        public static final int time_txt=0x7f0b00c6;
        public static final int tip=0x7f0b00d2;
        public static final int title_bar=0x7f0b00a1;
        public static final int tixian_commit=0x7f0b0060;
        public static final int tixian_esc=0x7f0b005f;
        public static final int tixian_text=0x7f0b005e;
        public static final int trans_type=0x7f0b003e;
        public static final int two_layout=0x7f0b00c2;
        public static final int txmoney=0x7f0b0147;
        public static final int uid=0x7f0b00c9;
        public static final int user_accountname=0x7f0b012e;
        public static final int user_bank=0x7f0b0011;
        public static final int user_bankcard=0x7f0b0130;
        public static final int user_count=0x7f0b00d8;
        public static final int user_head=0x7f0b00ec;
        public static final int user_idcard=0x7f0b012f;
        public static final int user_image=0x7f0b00ef;
        public static final int user_lg_view=0x7f0b00ee;
        public static final int user_login_btn=0x7f0b00da;
        public static final int user_pass=0x7f0b0078;
        public static final int user_phone=0x7f0b00f0;
        public static final int user_phone_clear=0x7f0b00f1;
        public static final int user_repassword=0x7f0b012d;
        public static final int user_sn=0x7f0b0131;
        public static final int vouchen_no=0x7f0b0040;
        public static final int vrsionNametext=0x7f0b00f8;
        public static final int webView1=0x7f0b0142;
        public static final int wjmm_submit=0x7f0b00fe;
        public static final int wjmm_update_submit=0x7f0b0102;
        public static final int wjmm_update_view=0x7f0b00ff;
        public static final int wjmm_user_newpwd=0x7f0b0100;
        public static final int wjmm_user_newpwdr=0x7f0b0101;
        public static final int wjmm_user_phone=0x7f0b00fa;
        public static final int xListView=0x7f0b0141;
        public static final int xiaopiao_view=0x7f0b0035;
        public static final int xieyi_text=0x7f0b0137;
        public static final int xieyi_view=0x7f0b0136;
        public static final int xlistview_footer_content=0x7f0b006e;
        public static final int xlistview_footer_hint_textview=0x7f0b0071;
        public static final int xlistview_footer_progressbar=0x7f0b006f;
        public static final int xlistview_footer_progressbarTxt=0x7f0b0070;
        public static final int xlistview_header_arrow=0x7f0b0075;
        public static final int xlistview_header_content=0x7f0b0072;
        public static final int xlistview_header_hint_textview=0x7f0b0074;
        public static final int xlistview_header_progressbar=0x7f0b0076;
        public static final int xlistview_header_text=0x7f0b0073;
        public static final int xlistview_header_time=0x7f0b014d;
        public static final int xssd_layout=0x7f0b00e5;
        public static final int xyk_layout=0x7f0b00de;
        public static final int yiban=0x7f0b001e;
        public static final int yinhangka=0x7f0b0064;
        public static final int yxcz_layout=0x7f0b00e8;
        public static final int yz_btn=0x7f0b0122;
        public static final int zhifushijian=0x7f0b0042;
        public static final int zz_layout=0x7f0b00df;
    }
    public static final class layout {
        public static final int activity_aboutus=0x7f030000;
        public static final int activity_bankname=0x7f030001;
        public static final int activity_choicedevice=0x7f030002;
        public static final int activity_choisebuiss=0x7f030003;
        public static final int activity_define_keyboard=0x7f030004;
        public static final int activity_inputmoney=0x7f030005;
        public static final int activity_main=0x7f030006;
        public static final int activity_modify_pass=0x7f030007;
        public static final int activity_paymentfinish=0x7f030008;
        public static final int activity_protocol=0x7f030009;
        public static final int activity_settle=0x7f03000a;
        public static final int alert_choisebuiss=0x7f03000b;
        public static final int alert_debug=0x7f03000c;
        public static final int alert_dialog=0x7f03000d;
        public static final int alert_telphone=0x7f03000e;
        public static final int alert_tixian=0x7f03000f;
        public static final int bluetooth_4_device_list_dialog=0x7f030010;
        public static final int card_dialog=0x7f030011;
        public static final int core_refresh_footer=0x7f030012;
        public static final int core_refresh_header=0x7f030013;
        public static final int core_xlistview=0x7f030014;
        public static final int core_xlistview_footer=0x7f030015;
        public static final int core_xlistview_header=0x7f030016;
        public static final int dialog_inputpass=0x7f030017;
        public static final int dialog_renzheng=0x7f030018;
        public static final int dialog_waiting=0x7f030019;
        public static final int gesturepassword_create=0x7f03001a;
        public static final int gesturepassword_guide=0x7f03001b;
        public static final int gesturepassword_unlock=0x7f03001c;
        public static final int inputmoney_view=0x7f03001d;
        public static final int item_spiner=0x7f03001e;
        public static final int list_item=0x7f03001f;
        public static final int logo=0x7f030020;
        public static final int notification_item=0x7f030021;
        public static final int payment_inputmoney=0x7f030022;
        public static final int public_title_bar_all=0x7f030023;
        public static final int refresh_top_item=0x7f030024;
        public static final int rfb_account_shengqtx_view=0x7f030025;
        public static final int rfb_account_view=0x7f030026;
        public static final int rfb_balance_query_view=0x7f030027;
        public static final int rfb_bill_item_view=0x7f030028;
        public static final int rfb_gamerecharge_view=0x7f030029;
        public static final int rfb_guide=0x7f03002a;
        public static final int rfb_guide_last=0x7f03002b;
        public static final int rfb_guide_main=0x7f03002c;
        public static final int rfb_guide_res=0x7f03002d;
        public static final int rfb_guidefunction_view=0x7f03002e;
        public static final int rfb_hd_view=0x7f03002f;
        public static final int rfb_home_view=0x7f030030;
        public static final int rfb_login_view=0x7f030031;
        public static final int rfb_login_wjpwd_view=0x7f030032;
        public static final int rfb_main_view=0x7f030033;
        public static final int rfb_modify_view=0x7f030034;
        public static final int rfb_more_rz_scid=0x7f030035;
        public static final int rfb_more_view=0x7f030036;
        public static final int rfb_online_bfsd_view=0x7f030037;
        public static final int rfb_online_sd_view=0x7f030038;
        public static final int rfb_online_zysd_view=0x7f030039;
        public static final int rfb_register_view=0x7f03003a;
        public static final int rfb_shoukuan_view=0x7f03003b;
        public static final int rfb_sk_dialog_view=0x7f03003c;
        public static final int rfb_water_bill_frame=0x7f03003d;
        public static final int rfb_water_bill_view=0x7f03003e;
        public static final int rfb_web_view=0x7f03003f;
        public static final int rfb_yecx_dialog_view=0x7f030040;
        public static final int rfb_yecx_view=0x7f030041;
        public static final int system_loading_dialog=0x7f030042;
        public static final int view_editbox_layout=0x7f030043;
        public static final int write_pad=0x7f030044;
        public static final int xlistview_footer=0x7f030045;
        public static final int xlistview_header=0x7f030046;
    }
    public static final class menu {
        public static final int define_keyboard=0x7f0a0000;
    }
    public static final class string {
        public static final int about_banbsm=0x7f080000;
        public static final int about_banq=0x7f080001;
        public static final int about_fank=0x7f080002;
        public static final int about_info=0x7f080003;
        public static final int about_jiancgx=0x7f080004;
        public static final int about_jiancgx_info=0x7f080005;
        public static final int about_qupf=0x7f080006;
        public static final int about_txt=0x7f080007;
        public static final int account_bankname=0x7f080008;
        public static final int account_banknum=0x7f080009;
        public static final int account_centent_num=0x7f08000a;
        public static final int account_centent_tab=0x7f08000b;
        public static final int account_jiaoycx=0x7f08000c;
        public static final int account_jistx=0x7f08000d;
        public static final int account_mycard=0x7f08000e;
        public static final int account_puttx=0x7f08000f;
        public static final int account_shengqtx=0x7f080010;
        public static final int account_shimrz=0x7f080011;
        public static final int account_shuakqsz=0x7f080012;
        public static final int account_tab_bottom_text=0x7f080013;
        public static final int account_tab_num_text=0x7f080014;
        public static final int account_tab_tab_text=0x7f080015;
        public static final int action_settings=0x7f080016;
        public static final int advice_process=0x7f080017;
        public static final int amount=0x7f080018;
        public static final int amount_canceled=0x7f080019;
        public static final int amount_confirmed=0x7f08001a;
        public static final int amount_ok=0x7f08001b;
        public static final int amount_with_colon=0x7f08001c;
        public static final int app_name=0x7f08001d;
        public static final int app_version=0x7f08001e;
        public static final int approved=0x7f08001f;
        public static final int audio_started=0x7f080020;
        public static final int bad_swipe=0x7f080021;
        public static final int bank_bill_txt=0x7f080022;
        public static final int bank_passdword_hint=0x7f080023;
        public static final int batch_data=0x7f080024;
        public static final int battery_critically_low=0x7f080025;
        public static final int battery_level=0x7f080026;
        public static final int battery_low=0x7f080027;
        public static final int battery_percentage=0x7f080028;
        public static final int bill_txt=0x7f080029;
        public static final int bluetooth_2_already_started=0x7f08002a;
        public static final int bluetooth_2_connected=0x7f08002b;
        public static final int bluetooth_2_detected=0x7f08002c;
        public static final int bluetooth_2_disconnected=0x7f08002d;
        public static final int bluetooth_2_scan_stopped=0x7f08002e;
        public static final int bluetooth_2_scan_timeout=0x7f08002f;
        public static final int bluetooth_4_already_started=0x7f080030;
        public static final int bluetooth_4_connected=0x7f080031;
        public static final int bluetooth_4_disconnected=0x7f080032;
        public static final int bluetooth_4_not_supported=0x7f080033;
        public static final int bluetooth_4_scan_stopped=0x7f080034;
        public static final int bluetooth_4_scan_timeout=0x7f080035;
        public static final int bluetooth_devices=0x7f080036;
        public static final int bootloader_version=0x7f080037;
        public static final int btv4_devices=0x7f080038;
        public static final int btv4_devicess=0x7f080039;
        public static final int bypass=0x7f08003a;
        public static final int call_your_bank=0x7f08003b;
        public static final int camera_view_btn_1=0x7f08003c;
        public static final int camera_view_btn_2=0x7f08003d;
        public static final int camera_view_btn_3=0x7f08003e;
        public static final int cancel=0x7f08003f;
        public static final int cancel_check_card_fail=0x7f080040;
        public static final int cancel_check_card_success=0x7f080041;
        public static final int cancel_or_enter=0x7f080042;
        public static final int canceled=0x7f080043;
        public static final int capk_failed=0x7f080044;
        public static final int card_data=0x7f080045;
        public static final int card_error=0x7f080046;
        public static final int card_inserted=0x7f080047;
        public static final int card_no_response=0x7f080048;
        public static final int card_swiped=0x7f080049;
        public static final int card_swiped_track2_only=0x7f08004a;
        public static final int cardholder_certificate=0x7f08004b;
        public static final int cardholder_name=0x7f08004c;
        public static final int cashback_amount=0x7f08004d;
        public static final int cashback_not_supported=0x7f08004e;
        public static final int cashback_with_colon=0x7f08004f;
        public static final int certificate_type=0x7f080050;
        public static final int charge=0x7f080051;
        public static final int check_card=0x7f080052;
        public static final int check_update_txt=0x7f080053;
        public static final int chioseread=0x7f080054;
        public static final int choisebuiss_item_1=0x7f080055;
        public static final int choisebuiss_item_2=0x7f080056;
        public static final int choisebuiss_item_3=0x7f080057;
        public static final int choisebuiss_item_esc=0x7f080058;
        public static final int choisebuiss_item_text=0x7f080059;
        public static final int choisebuiss_view_title=0x7f08005a;
        public static final int clean_bill_txt=0x7f08005b;
        public static final int clear_log=0x7f08005c;
        public static final int comm_error=0x7f08005d;
        public static final int comm_link_uninitialized=0x7f08005e;
        public static final int command_not_available=0x7f08005f;
        public static final int confirm=0x7f080060;
        public static final int confirm_amount=0x7f080061;
        public static final int connect_rfb_txt=0x7f080062;
        public static final int connecting_bluetooth_2=0x7f080063;
        public static final int connecting_bluetooth_4=0x7f080064;
        public static final int connection=0x7f080065;
        public static final int context_txt=0x7f080066;
        public static final int cp_f_txt=0x7f080067;
        public static final int crc_error=0x7f080068;
        public static final int csn=0x7f080069;
        public static final int currency_with_colon=0x7f08006a;
        public static final int debug_view_cancel=0x7f08006b;
        public static final int debug_view_title=0x7f08006c;
        public static final int decline=0x7f08006d;
        public static final int declined=0x7f08006e;
        public static final int device_busy=0x7f08006f;
        public static final int device_no_response=0x7f080070;
        public static final int device_not_support_printing=0x7f080071;
        public static final int device_off=0x7f080072;
        public static final int device_plugged=0x7f080073;
        public static final int device_reset=0x7f080074;
        public static final int device_setting_version=0x7f080075;
        public static final int device_unplugged=0x7f080076;
        public static final int disable_input_amount_fail=0x7f080077;
        public static final int disable_input_amount_success=0x7f080078;
        public static final int discovered_devices=0x7f080079;
        public static final int emv_card_data_failed=0x7f08007a;
        public static final int emv_card_data_result=0x7f08007b;
        public static final int emv_ksn=0x7f08007c;
        public static final int enable_input_amount=0x7f08007d;
        public static final int enable_input_amount_fail=0x7f08007e;
        public static final int enable_input_amount_success=0x7f08007f;
        public static final int encrypted_data=0x7f080080;
        public static final int encrypted_track_1=0x7f080081;
        public static final int encrypted_track_2=0x7f080082;
        public static final int encrypted_track_3=0x7f080083;
        public static final int encrypted_tracks=0x7f080084;
        public static final int encrypted_working_key=0x7f080085;
        public static final int enter_amount=0x7f080086;
        public static final int enter_pin=0x7f080087;
        public static final int epb=0x7f080088;
        public static final int exit_destroy_app=0x7f080089;
        public static final int expiry_date=0x7f08008a;
        public static final int fail=0x7f08008b;
        public static final int fail_to_start_audio=0x7f08008c;
        public static final int fail_to_start_bluetooth_v2=0x7f08008d;
        public static final int fail_to_start_bluetooth_v4=0x7f08008e;
        public static final int final_message=0x7f08008f;
        public static final int firmware_version=0x7f080090;
        public static final int fjp_f_txt=0x7f080091;
        public static final int forget_guide_txt=0x7f080092;
        public static final int forget_txt=0x7f080093;
        public static final int format_id=0x7f080094;
        public static final int gesture_Redraw=0x7f080095;
        public static final int gesture_drawPwd=0x7f080096;
        public static final int gesture_drawUnlock=0x7f080097;
        public static final int gesture_password_guide_creat_btn=0x7f080098;
        public static final int gesture_password_guide_text=0x7f080099;
        public static final int gesture_save=0x7f08009a;
        public static final int gesturepwd_unlock=0x7f08009b;
        public static final int get_info=0x7f08009c;
        public static final int get_yz=0x7f08009d;
        public static final int getting_info=0x7f08009e;
        public static final int guide_inited=0x7f08009f;
        public static final int guide_initing=0x7f0800a0;
        public static final int guide_netsetting=0x7f0800a1;
        public static final int guide_open=0x7f0800a2;
        public static final int hardware_version=0x7f0800a3;
        public static final int hcp_f_txt=0x7f0800a4;
        public static final int hello_world=0x7f0800a5;
        public static final int home_d0zf=0x7f0800a6;
        public static final int home_huafcz=0x7f0800a7;
        public static final int home_jiaoymx=0x7f0800a8;
        public static final int home_jiayk=0x7f0800a9;
        public static final int home_kuaijt1=0x7f0800aa;
        public static final int home_liulb=0x7f0800ab;
        public static final int home_qingsls=0x7f0800ac;
        public static final int home_shanghsk=0x7f0800ad;
        public static final int home_shuidm=0x7f0800ae;
        public static final int home_t0zf=0x7f0800af;
        public static final int home_xinykhd=0x7f0800b0;
        public static final int home_yuecx=0x7f0800b1;
        public static final int icc_card_inserted=0x7f0800b2;
        public static final int icon01=0x7f0800b3;
        public static final int icon02=0x7f0800b4;
        public static final int icon03=0x7f0800b5;
        public static final int icon04=0x7f0800b6;
        public static final int icon05=0x7f0800b7;
        public static final int icon06=0x7f0800b8;
        public static final int icon07=0x7f0800b9;
        public static final int icon08=0x7f0800ba;
        public static final int icon09=0x7f0800bb;
        public static final int icon10=0x7f0800bc;
        public static final int icon11=0x7f0800bd;
        public static final int icon12=0x7f0800be;
        public static final int icon13=0x7f0800bf;
        public static final int incorrect_pin=0x7f0800c0;
        public static final int inject_session_key=0x7f0800c1;
        public static final int inject_session_key_failed=0x7f0800c2;
        public static final int inject_session_key_success=0x7f0800c3;
        public static final int input_invalid=0x7f0800c4;
        public static final int input_phone=0x7f0800c5;
        public static final int insert_card=0x7f0800c6;
        public static final int invalid_format=0x7f0800c7;
        public static final int invalid_function=0x7f0800c8;
        public static final int jk_txt=0x7f0800c9;
        public static final int key_error=0x7f0800ca;
        public static final int ksn=0x7f0800cb;
        public static final int last_pin_try=0x7f0800cc;
        public static final int loading=0x7f0800cd;
        public static final int lockpattern_confirm_button_Know=0x7f0800ce;
        public static final int lockpattern_confirm_button_text=0x7f0800cf;
        public static final int lockpattern_continue_button_text=0x7f0800d0;
        public static final int lockpattern_need_to_confirm=0x7f0800d1;
        public static final int lockpattern_need_to_unlock_wrong=0x7f0800d2;
        public static final int lockpattern_pattern_confirmed_header=0x7f0800d3;
        public static final int lockpattern_pattern_entered_header=0x7f0800d4;
        public static final int lockpattern_recording_incorrect_too_short=0x7f0800d5;
        public static final int lockpattern_recording_inprogress=0x7f0800d6;
        public static final int lockpattern_recording_intro_header=0x7f0800d7;
        public static final int lockpattern_retry_button_text=0x7f0800d8;
        public static final int lockpattern_settings_help_how_to_record=0x7f0800d9;
        public static final int lockscreen_access_pattern_cell_added=0x7f0800da;
        public static final int lockscreen_access_pattern_cleared=0x7f0800db;
        public static final int lockscreen_access_pattern_detected=0x7f0800dc;
        public static final int lockscreen_access_pattern_start=0x7f0800dd;
        public static final int login_forgetpassword_txt=0x7f0800de;
        public static final int login_newuser_txt=0x7f0800df;
        public static final int login_out_txt=0x7f0800e0;
        public static final int login_txt=0x7f0800e1;
        public static final int ls_f_txt=0x7f0800e2;
        public static final int mag_head_fail=0x7f0800e3;
        public static final int masked_pan=0x7f0800e4;
        public static final int more_fengxiang=0x7f0800e5;
        public static final int more_guanywm=0x7f0800e6;
        public static final int more_jiancgx=0x7f0800e7;
        public static final int more_lianxwm=0x7f0800e8;
        public static final int more_mimgl=0x7f0800e9;
        public static final int more_scid_btn=0x7f0800ea;
        public static final int more_scid_loue=0x7f0800eb;
        public static final int more_scid_miang=0x7f0800ec;
        public static final int more_scid_shung=0x7f0800ed;
        public static final int more_scid_text1=0x7f0800ee;
        public static final int more_scid_text2=0x7f0800ef;
        public static final int more_scid_wuj=0x7f0800f0;
        public static final int more_scid_zhengm=0x7f0800f1;
        public static final int more_tuiczh=0x7f0800f2;
        public static final int more_txt=0x7f0800f3;
        public static final int no_card_detected=0x7f0800f4;
        public static final int no_device_detected=0x7f0800f5;
        public static final int no_paper=0x7f0800f6;
        public static final int no_pin=0x7f0800f7;
        public static final int not_accepted=0x7f0800f8;
        public static final int ok_txt=0x7f0800f9;
        public static final int online_process_requested=0x7f0800fa;
        public static final int online_required=0x7f0800fb;
        public static final int out_of_range=0x7f0800fc;
        public static final int paired_devices=0x7f0800fd;
        public static final int pan=0x7f0800fe;
        public static final int partial_track=0x7f0800ff;
        public static final int pass_isempty=0x7f080100;
        public static final int passdword_hint=0x7f080101;
        public static final int pay_txt=0x7f080102;
        public static final int phone_number=0x7f080103;
        public static final int pin=0x7f080104;
        public static final int pin_bypassed=0x7f080105;
        public static final int pin_canceled=0x7f080106;
        public static final int pin_entered=0x7f080107;
        public static final int pin_ksn=0x7f080108;
        public static final int pin_ok=0x7f080109;
        public static final int pin_timeout=0x7f08010a;
        public static final int please_confirm_amount=0x7f08010b;
        public static final int please_insert_card=0x7f08010c;
        public static final int please_login=0x7f08010d;
        public static final int please_select_app=0x7f08010e;
        public static final int please_swipe_card=0x7f08010f;
        public static final int please_swipe_or_insert=0x7f080110;
        public static final int please_swipe_or_insert_card=0x7f080111;
        public static final int please_tap_card=0x7f080112;
        public static final int please_use_chip_card=0x7f080113;
        public static final int please_write=0x7f080114;
        public static final int present_one_card=0x7f080115;
        public static final int print_sample=0x7f080116;
        public static final int printer_command_success=0x7f080117;
        public static final int printer_operation_end=0x7f080118;
        public static final int processing=0x7f080119;
        public static final int processing_error=0x7f08011a;
        public static final int product_id=0x7f08011b;
        public static final int product_type=0x7f08011c;
        public static final int pwd_quermm=0x7f08011d;
        public static final int pwd_shousmm=0x7f08011e;
        public static final int pwd_subnit=0x7f08011f;
        public static final int pwd_xinmm=0x7f080120;
        public static final int pwd_yuanmm=0x7f080121;
        public static final int random_number=0x7f080122;
        public static final int read_terminal_setting_bootloader_not_support=0x7f080123;
        public static final int read_terminal_setting_success=0x7f080124;
        public static final int read_terminal_setting_tag_incorrect=0x7f080125;
        public static final int read_terminal_setting_tag_not_found=0x7f080126;
        public static final int real_card_info=0x7f080127;
        public static final int real_card_num=0x7f080128;
        public static final int real_img_card=0x7f080129;
        public static final int real_img_idfm=0x7f08012a;
        public static final int real_img_idzm=0x7f08012b;
        public static final int real_img_scid=0x7f08012c;
        public static final int real_info_img=0x7f08012d;
        public static final int real_shop_name=0x7f08012e;
        public static final int real_user_info=0x7f08012f;
        public static final int receipt_data=0x7f080130;
        public static final int refer_payment_device=0x7f080131;
        public static final int refresh_down_text=0x7f080132;
        public static final int refresh_release_text=0x7f080133;
        public static final int register_back=0x7f080134;
        public static final int register_btn=0x7f080135;
        public static final int register_duanxyz=0x7f080136;
        public static final int register_duanxyzbtn=0x7f080137;
        public static final int register_jihm=0x7f080138;
        public static final int register_querdlmm=0x7f080139;
        public static final int register_shenfzh=0x7f08013a;
        public static final int register_shezdlmm=0x7f08013b;
        public static final int register_shoujhm=0x7f08013c;
        public static final int register_title=0x7f08013d;
        public static final int register_txt=0x7f08013e;
        public static final int register_xieyi=0x7f08013f;
        public static final int register_xingm=0x7f080140;
        public static final int register_xybtn=0x7f080141;
        public static final int register_yinhkh=0x7f080142;
        public static final int reloading=0x7f080143;
        public static final int remove_card=0x7f080144;
        public static final int replied_connected=0x7f080145;
        public static final int replied_failed=0x7f080146;
        public static final int replied_success=0x7f080147;
        public static final int request_data_to_server=0x7f080148;
        public static final int request_printer_data=0x7f080149;
        public static final int request_reprint_data=0x7f08014a;
        public static final int request_terminal_time=0x7f08014b;
        public static final int reset_txt=0x7f08014c;
        public static final int reversal_data=0x7f08014d;
        public static final int rfb_txt=0x7f08014e;
        public static final int scan_and_connect=0x7f08014f;
        public static final int scanning_bluetooth_2=0x7f080150;
        public static final int scanning_bluetooth_4=0x7f080151;
        public static final int sdjf_f_txt=0x7f080152;
        public static final int select_account=0x7f080153;
        public static final int sending_encrypted_data_session_key=0x7f080154;
        public static final int sending_encrypted_mac_session_key=0x7f080155;
        public static final int sending_encrypted_pin_session_key=0x7f080156;
        public static final int sending_encrypted_track_session_key=0x7f080157;
        public static final int service_code=0x7f080158;
        public static final int set_amount=0x7f080159;
        public static final int set_guide_txt=0x7f08015a;
        public static final int share_txt=0x7f08015b;
        public static final int shengqtx_daozje=0x7f08015c;
        public static final int shengqtx_jithk=0x7f08015d;
        public static final int shengqtx_jithk_info=0x7f08015e;
        public static final int shengqtx_ketkje=0x7f08015f;
        public static final int shengqtx_puthk=0x7f080160;
        public static final int shengqtx_puthk_info=0x7f080161;
        public static final int shengqtx_shengqtx_info=0x7f080162;
        public static final int shengqtx_tikje=0x7f080163;
        public static final int shengqtx_title=0x7f080164;
        public static final int shengqtx_xuanztkfs=0x7f080165;
        public static final int sjcz_f_txt=0x7f080166;
        public static final int sk_f_txt=0x7f080167;
        public static final int sk_input_txt=0x7f080168;
        public static final int sk_message_txt=0x7f080169;
        public static final int sk_money=0x7f08016a;
        public static final int sk_title_txt=0x7f08016b;
        public static final int start=0x7f08016c;
        public static final int start_connection=0x7f08016d;
        public static final int start_emv=0x7f08016e;
        public static final int start_emv_fail=0x7f08016f;
        public static final int start_emv_success=0x7f080170;
        public static final int starting=0x7f080171;
        public static final int stop_connection=0x7f080172;
        public static final int str01=0x7f080173;
        public static final int str02=0x7f080174;
        public static final int str03=0x7f080175;
        public static final int str04=0x7f080176;
        public static final int str05=0x7f080177;
        public static final int str06=0x7f080178;
        public static final int str07=0x7f080179;
        public static final int str08=0x7f08017a;
        public static final int str09=0x7f08017b;
        public static final int str10=0x7f08017c;
        public static final int str11=0x7f08017d;
        public static final int str12=0x7f08017e;
        public static final int str13=0x7f08017f;
        public static final int success=0x7f080180;
        public static final int supported_track=0x7f080181;
        public static final int tap_card_detected=0x7f080182;
        public static final int telphone_view_call=0x7f080183;
        public static final int telphone_view_cancel=0x7f080184;
        public static final int telphone_view_phone=0x7f080185;
        public static final int telphone_view_title=0x7f080186;
        public static final int terminal_setting_version=0x7f080187;
        public static final int timeout=0x7f080188;
        public static final int title_activity_modify_pass=0x7f080189;
        public static final int tixian_view_cancel=0x7f08018a;
        public static final int tixian_view_commit=0x7f08018b;
        public static final int tixian_view_title=0x7f08018c;
        public static final int tlv_list=0x7f08018d;
        public static final int toastLogin=0x7f08018e;
        public static final int toastSetPedSucces=0x7f08018f;
        public static final int toastUnlock=0x7f080190;
        public static final int toastlock=0x7f080191;
        public static final int track_1_length=0x7f080192;
        public static final int track_1_status=0x7f080193;
        public static final int track_1_supported=0x7f080194;
        public static final int track_2_length=0x7f080195;
        public static final int track_2_status=0x7f080196;
        public static final int track_2_supported=0x7f080197;
        public static final int track_3_length=0x7f080198;
        public static final int track_3_status=0x7f080199;
        public static final int track_3_supported=0x7f08019a;
        public static final int track_ksn=0x7f08019b;
        public static final int transaction_app_fail=0x7f08019c;
        public static final int transaction_application_blocked=0x7f08019d;
        public static final int transaction_approved=0x7f08019e;
        public static final int transaction_cancel=0x7f08019f;
        public static final int transaction_capk_fail=0x7f0801a0;
        public static final int transaction_card_blocked=0x7f0801a1;
        public static final int transaction_card_not_supported=0x7f0801a2;
        public static final int transaction_condition_not_satisfied=0x7f0801a3;
        public static final int transaction_declined=0x7f0801a4;
        public static final int transaction_device_error=0x7f0801a5;
        public static final int transaction_icc_card_removed=0x7f0801a6;
        public static final int transaction_invalid_icc_data=0x7f0801a7;
        public static final int transaction_log=0x7f0801a8;
        public static final int transaction_missing_mandatory_data=0x7f0801a9;
        public static final int transaction_no_emv_apps=0x7f0801aa;
        public static final int transaction_not_icc=0x7f0801ab;
        public static final int transaction_result=0x7f0801ac;
        public static final int transaction_terminated=0x7f0801ad;
        public static final int try_again=0x7f0801ae;
        public static final int try_another_interface=0x7f0801af;
        public static final int unknown=0x7f0801b0;
        public static final int unknown_error=0x7f0801b1;
        public static final int update_terminal_setting_bootloader_not_support=0x7f0801b2;
        public static final int update_terminal_setting_length_incorrect=0x7f0801b3;
        public static final int update_terminal_setting_success=0x7f0801b4;
        public static final int update_terminal_setting_tag_not_found=0x7f0801b5;
        public static final int update_terminal_setting_tlv_incorrect=0x7f0801b6;
        public static final int usb=0x7f0801b7;
        public static final int use_chip_reader=0x7f0801b8;
        public static final int use_icc_card=0x7f0801b9;
        public static final int use_mag_stripe=0x7f0801ba;
        public static final int use_user_login_txt=0x7f0801bb;
        public static final int usefull_day=0x7f0801bc;
        public static final int user_isempty=0x7f0801bd;
        public static final int user_login_txt=0x7f0801be;
        public static final int user_name_hint=0x7f0801bf;
        public static final int value=0x7f0801c0;
        public static final int vendor_id=0x7f0801c1;
        public static final int verify_id=0x7f0801c2;
        public static final int volume_warning_not_accepted=0x7f0801c3;
        public static final int wait=0x7f0801c4;
        public static final int welcome=0x7f0801c5;
        public static final int wjpwd_newpwd=0x7f0801c6;
        public static final int wjpwd_newpwdr=0x7f0801c7;
        public static final int wjpwd_phone=0x7f0801c8;
        public static final int wjpwd_submit=0x7f0801c9;
        public static final int wjpwd_title=0x7f0801ca;
        public static final int wjpwd_userid=0x7f0801cb;
        public static final int wjpwd_yanzm=0x7f0801cc;
        public static final int wjpwd_yanzmbtn=0x7f0801cd;
        public static final int wrong_length=0x7f0801ce;
        public static final int wrong_printer_cmd=0x7f0801cf;
        public static final int xlistview_footer_hint_normal=0x7f0801d0;
        public static final int xlistview_footer_hint_ready=0x7f0801d1;
        public static final int xlistview_header_hint_loading=0x7f0801d2;
        public static final int xlistview_header_hint_normal=0x7f0801d3;
        public static final int xlistview_header_hint_ready=0x7f0801d4;
        public static final int xlistview_header_last_time=0x7f0801d5;
        public static final int xssd_f_txt=0x7f0801d6;
        public static final int xy_f_txt=0x7f0801d7;
        public static final int yecx_f_txt=0x7f0801d8;
        public static final int you_card=0x7f0801d9;
        public static final int yx_f_txt=0x7f0801da;
        public static final int zero_values=0x7f0801db;
        public static final int zz_f_txt=0x7f0801dc;
    }
    public static final class style {
        public static final int AnimBottom=0x7f090000;
        public static final int AppBaseTheme=0x7f090001;
        public static final int AppTheme=0x7f090002;
        public static final int ButtonGreen=0x7f090003;
        public static final int ButtonRed=0x7f090004;
        public static final int DialogColorStyle=0x7f090005;
        public static final int MyDialogStyleBottom=0x7f090006;
        public static final int ProgressBar=0x7f090007;
        public static final int Transparent=0x7f090008;
        public static final int black_14=0x7f090009;
        public static final int black_16=0x7f09000a;
        public static final int black_18=0x7f09000b;
        public static final int floatlabelededittext=0x7f09000c;
        public static final int gray_16=0x7f09000d;
        public static final int gray_18=0x7f09000e;
        public static final int gray_22=0x7f09000f;
        public static final int gray_30=0x7f090010;
        public static final int more_txt_16=0x7f090011;
        public static final int more_txt_18=0x7f090012;
        public static final int myDialogTheme=0x7f090013;
        public static final int mylist=0x7f090014;
        public static final int pointItems=0x7f090015;
        public static final int progressDialog=0x7f090016;
        public static final int setting_txt=0x7f090017;
        public static final int wihte_14=0x7f090018;
        public static final int wihte_16=0x7f090019;
        public static final int wihte_17=0x7f09001a;
        public static final int wihte_18=0x7f09001b;
        public static final int wihte_20=0x7f09001c;
        public static final int wihte_22=0x7f09001d;
    }
    public static final class xml {
        public static final int qwerty=0x7f050000;
        public static final int symbols=0x7f050001;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircleImageView.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #CircleImageView_border_color com.obmenex.lianshang:border_color}</code></td><td></td></tr>
       <tr><td><code>{@link #CircleImageView_border_width com.obmenex.lianshang:border_width}</code></td><td></td></tr>
       </table>
       @see #CircleImageView_border_color
       @see #CircleImageView_border_width
     */
        public static final int[] CircleImageView={
		0x7f010004,0x7f010005
	};
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#border_color}
          attribute's value can be found in the {@link #CircleImageView} array.

          @attr name com.obmenex.lianshang:border_color
        */
        public static final int CircleImageView_border_color=1;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#border_width}
          attribute's value can be found in the {@link #CircleImageView} array.

          @attr name com.obmenex.lianshang:border_width
        */
        public static final int CircleImageView_border_width=0;
        /** Attributes that can be used with a FloatLabeledEditText.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #FloatLabeledEditText_fletBackground com.obmenex.lianshang:fletBackground}</code></td><td></td></tr>
       <tr><td><code>{@link #FloatLabeledEditText_fletPadding com.obmenex.lianshang:fletPadding}</code></td><td></td></tr>
       <tr><td><code>{@link #FloatLabeledEditText_fletPaddingBottom com.obmenex.lianshang:fletPaddingBottom}</code></td><td></td></tr>
       <tr><td><code>{@link #FloatLabeledEditText_fletPaddingLeft com.obmenex.lianshang:fletPaddingLeft}</code></td><td></td></tr>
       <tr><td><code>{@link #FloatLabeledEditText_fletPaddingRight com.obmenex.lianshang:fletPaddingRight}</code></td><td></td></tr>
       <tr><td><code>{@link #FloatLabeledEditText_fletPaddingTop com.obmenex.lianshang:fletPaddingTop}</code></td><td></td></tr>
       <tr><td><code>{@link #FloatLabeledEditText_fletTextAppearance com.obmenex.lianshang:fletTextAppearance}</code></td><td></td></tr>
       </table>
       @see #FloatLabeledEditText_fletBackground
       @see #FloatLabeledEditText_fletPadding
       @see #FloatLabeledEditText_fletPaddingBottom
       @see #FloatLabeledEditText_fletPaddingLeft
       @see #FloatLabeledEditText_fletPaddingRight
       @see #FloatLabeledEditText_fletPaddingTop
       @see #FloatLabeledEditText_fletTextAppearance
     */
        public static final int[] FloatLabeledEditText={
		0x7f010006,0x7f010007,0x7f010008,0x7f010009,
		0x7f01000a,0x7f01000b,0x7f01000c
	};
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#fletBackground}
          attribute's value can be found in the {@link #FloatLabeledEditText} array.

          @attr name com.obmenex.lianshang:fletBackground
        */
        public static final int FloatLabeledEditText_fletBackground=6;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#fletPadding}
          attribute's value can be found in the {@link #FloatLabeledEditText} array.

          @attr name com.obmenex.lianshang:fletPadding
        */
        public static final int FloatLabeledEditText_fletPadding=1;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#fletPaddingBottom}
          attribute's value can be found in the {@link #FloatLabeledEditText} array.

          @attr name com.obmenex.lianshang:fletPaddingBottom
        */
        public static final int FloatLabeledEditText_fletPaddingBottom=5;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#fletPaddingLeft}
          attribute's value can be found in the {@link #FloatLabeledEditText} array.

          @attr name com.obmenex.lianshang:fletPaddingLeft
        */
        public static final int FloatLabeledEditText_fletPaddingLeft=2;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#fletPaddingRight}
          attribute's value can be found in the {@link #FloatLabeledEditText} array.

          @attr name com.obmenex.lianshang:fletPaddingRight
        */
        public static final int FloatLabeledEditText_fletPaddingRight=4;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#fletPaddingTop}
          attribute's value can be found in the {@link #FloatLabeledEditText} array.

          @attr name com.obmenex.lianshang:fletPaddingTop
        */
        public static final int FloatLabeledEditText_fletPaddingTop=3;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#fletTextAppearance}
          attribute's value can be found in the {@link #FloatLabeledEditText} array.

          @attr name com.obmenex.lianshang:fletTextAppearance
        */
        public static final int FloatLabeledEditText_fletTextAppearance=0;
        /** Attributes that can be used with a FlowIndicator.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #FlowIndicator_count com.obmenex.lianshang:count}</code></td><td></td></tr>
       <tr><td><code>{@link #FlowIndicator_point_normal_color com.obmenex.lianshang:point_normal_color}</code></td><td></td></tr>
       <tr><td><code>{@link #FlowIndicator_point_radius com.obmenex.lianshang:point_radius}</code></td><td></td></tr>
       <tr><td><code>{@link #FlowIndicator_point_seleted_color com.obmenex.lianshang:point_seleted_color}</code></td><td></td></tr>
       <tr><td><code>{@link #FlowIndicator_point_size com.obmenex.lianshang:point_size}</code></td><td></td></tr>
       <tr><td><code>{@link #FlowIndicator_space com.obmenex.lianshang:space}</code></td><td></td></tr>
       </table>
       @see #FlowIndicator_count
       @see #FlowIndicator_point_normal_color
       @see #FlowIndicator_point_radius
       @see #FlowIndicator_point_seleted_color
       @see #FlowIndicator_point_size
       @see #FlowIndicator_space
     */
        public static final int[] FlowIndicator={
		0x7f01000d,0x7f01000e,0x7f01000f,0x7f010010,
		0x7f010011,0x7f010012
	};
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#count}
          attribute's value can be found in the {@link #FlowIndicator} array.

          @attr name com.obmenex.lianshang:count
        */
        public static final int FlowIndicator_count=0;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#space}
          attribute's value can be found in the {@link #FlowIndicator} array.

          @attr name com.obmenex.lianshang:space
        */
        public static final int FlowIndicator_space=1;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#point_normal_color}
          attribute's value can be found in the {@link #FlowIndicator} array.

          @attr name com.obmenex.lianshang:point_normal_color
        */
        public static final int FlowIndicator_point_normal_color=4;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#point_radius}
          attribute's value can be found in the {@link #FlowIndicator} array.

          @attr name com.obmenex.lianshang:point_radius
        */
        public static final int FlowIndicator_point_radius=5;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#point_seleted_color}
          attribute's value can be found in the {@link #FlowIndicator} array.

          @attr name com.obmenex.lianshang:point_seleted_color
        */
        public static final int FlowIndicator_point_seleted_color=3;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#point_size}
          attribute's value can be found in the {@link #FlowIndicator} array.

          @attr name com.obmenex.lianshang:point_size
        */
        public static final int FlowIndicator_point_size=2;
        /** Attributes that can be used with a LockPatternView.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #LockPatternView_arrowGreenUp com.obmenex.lianshang:arrowGreenUp}</code></td><td></td></tr>
       <tr><td><code>{@link #LockPatternView_arrowRedUp com.obmenex.lianshang:arrowRedUp}</code></td><td></td></tr>
       <tr><td><code>{@link #LockPatternView_aspect com.obmenex.lianshang:aspect}</code></td><td></td></tr>
       <tr><td><code>{@link #LockPatternView_btnNormal com.obmenex.lianshang:btnNormal}</code></td><td></td></tr>
       <tr><td><code>{@link #LockPatternView_btnTouched com.obmenex.lianshang:btnTouched}</code></td><td></td></tr>
       <tr><td><code>{@link #LockPatternView_circleGreen com.obmenex.lianshang:circleGreen}</code></td><td></td></tr>
       <tr><td><code>{@link #LockPatternView_circleNormal com.obmenex.lianshang:circleNormal}</code></td><td></td></tr>
       <tr><td><code>{@link #LockPatternView_circleRed com.obmenex.lianshang:circleRed}</code></td><td></td></tr>
       <tr><td><code>{@link #LockPatternView_line com.obmenex.lianshang:line}</code></td><td></td></tr>
       </table>
       @see #LockPatternView_arrowGreenUp
       @see #LockPatternView_arrowRedUp
       @see #LockPatternView_aspect
       @see #LockPatternView_btnNormal
       @see #LockPatternView_btnTouched
       @see #LockPatternView_circleGreen
       @see #LockPatternView_circleNormal
       @see #LockPatternView_circleRed
       @see #LockPatternView_line
     */
        public static final int[] LockPatternView={
		0x7f010013,0x7f010014,0x7f010015,0x7f010016,
		0x7f010017,0x7f010018,0x7f010019,0x7f01001a,0x7f01001b
	};
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#arrowGreenUp}
          attribute's value can be found in the {@link #LockPatternView} array.

          @attr name com.obmenex.lianshang:arrowGreenUp
        */
        public static final int LockPatternView_arrowGreenUp=7;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#arrowRedUp}
          attribute's value can be found in the {@link #LockPatternView} array.

          @attr name com.obmenex.lianshang:arrowRedUp
        */
        public static final int LockPatternView_arrowRedUp=8;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#aspect}
          attribute's value can be found in the {@link #LockPatternView} array.

          @attr name com.obmenex.lianshang:aspect
        */
        public static final int LockPatternView_aspect=0;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#btnNormal}
          attribute's value can be found in the {@link #LockPatternView} array.

          @attr name com.obmenex.lianshang:btnNormal
        */
        public static final int LockPatternView_btnNormal=2;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#btnTouched}
          attribute's value can be found in the {@link #LockPatternView} array.

          @attr name com.obmenex.lianshang:btnTouched
        */
        public static final int LockPatternView_btnTouched=3;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#circleGreen}
          attribute's value can be found in the {@link #LockPatternView} array.

          @attr name com.obmenex.lianshang:circleGreen
        */
        public static final int LockPatternView_circleGreen=5;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#circleNormal}
          attribute's value can be found in the {@link #LockPatternView} array.

          @attr name com.obmenex.lianshang:circleNormal
        */
        public static final int LockPatternView_circleNormal=4;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#circleRed}
          attribute's value can be found in the {@link #LockPatternView} array.

          @attr name com.obmenex.lianshang:circleRed
        */
        public static final int LockPatternView_circleRed=6;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#line}
          attribute's value can be found in the {@link #LockPatternView} array.

          @attr name com.obmenex.lianshang:line
        */
        public static final int LockPatternView_line=1;
        /** Attributes that can be used with a PullToRefresh.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #PullToRefresh_adapterViewBackground com.obmenex.lianshang:adapterViewBackground}</code></td><td></td></tr>
       <tr><td><code>{@link #PullToRefresh_headerBackground com.obmenex.lianshang:headerBackground}</code></td><td></td></tr>
       <tr><td><code>{@link #PullToRefresh_headerTextColor com.obmenex.lianshang:headerTextColor}</code></td><td></td></tr>
       <tr><td><code>{@link #PullToRefresh_mode com.obmenex.lianshang:mode}</code></td><td></td></tr>
       </table>
       @see #PullToRefresh_adapterViewBackground
       @see #PullToRefresh_headerBackground
       @see #PullToRefresh_headerTextColor
       @see #PullToRefresh_mode
     */
        public static final int[] PullToRefresh={
		0x7f01001c,0x7f01001d,0x7f01001e,0x7f01001f
	};
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#adapterViewBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.obmenex.lianshang:adapterViewBackground
        */
        public static final int PullToRefresh_adapterViewBackground=0;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#headerBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.obmenex.lianshang:headerBackground
        */
        public static final int PullToRefresh_headerBackground=1;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#headerTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.obmenex.lianshang:headerTextColor
        */
        public static final int PullToRefresh_headerTextColor=2;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#mode}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.obmenex.lianshang:mode
        */
        public static final int PullToRefresh_mode=3;
        /** Attributes that can be used with a SlidingMenu.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #SlidingMenu_behindOffset com.obmenex.lianshang:behindOffset}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_behindScrollScale com.obmenex.lianshang:behindScrollScale}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_behindWidth com.obmenex.lianshang:behindWidth}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_fadeDegree com.obmenex.lianshang:fadeDegree}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_fadeEnabled com.obmenex.lianshang:fadeEnabled}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_modee com.obmenex.lianshang:modee}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_selectorDrawable com.obmenex.lianshang:selectorDrawable}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_selectorEnabled com.obmenex.lianshang:selectorEnabled}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_shadowDrawable com.obmenex.lianshang:shadowDrawable}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_shadowWidth com.obmenex.lianshang:shadowWidth}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_touchModeAbove com.obmenex.lianshang:touchModeAbove}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_touchModeBehind com.obmenex.lianshang:touchModeBehind}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_viewAbove com.obmenex.lianshang:viewAbove}</code></td><td></td></tr>
       <tr><td><code>{@link #SlidingMenu_viewBehind com.obmenex.lianshang:viewBehind}</code></td><td></td></tr>
       </table>
       @see #SlidingMenu_behindOffset
       @see #SlidingMenu_behindScrollScale
       @see #SlidingMenu_behindWidth
       @see #SlidingMenu_fadeDegree
       @see #SlidingMenu_fadeEnabled
       @see #SlidingMenu_modee
       @see #SlidingMenu_selectorDrawable
       @see #SlidingMenu_selectorEnabled
       @see #SlidingMenu_shadowDrawable
       @see #SlidingMenu_shadowWidth
       @see #SlidingMenu_touchModeAbove
       @see #SlidingMenu_touchModeBehind
       @see #SlidingMenu_viewAbove
       @see #SlidingMenu_viewBehind
     */
        public static final int[] SlidingMenu={
		0x7f010020,0x7f010021,0x7f010022,0x7f010023,
		0x7f010024,0x7f010025,0x7f010026,0x7f010027,
		0x7f010028,0x7f010029,0x7f01002a,0x7f01002b,
		0x7f01002c,0x7f01002d
	};
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#behindOffset}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:behindOffset
        */
        public static final int SlidingMenu_behindOffset=3;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#behindScrollScale}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:behindScrollScale
        */
        public static final int SlidingMenu_behindScrollScale=5;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#behindWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:behindWidth
        */
        public static final int SlidingMenu_behindWidth=4;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#fadeDegree}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:fadeDegree
        */
        public static final int SlidingMenu_fadeDegree=11;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#fadeEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:fadeEnabled
        */
        public static final int SlidingMenu_fadeEnabled=10;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#modee}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:modee
        */
        public static final int SlidingMenu_modee=0;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#selectorDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:selectorDrawable
        */
        public static final int SlidingMenu_selectorDrawable=13;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#selectorEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:selectorEnabled
        */
        public static final int SlidingMenu_selectorEnabled=12;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#shadowDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:shadowDrawable
        */
        public static final int SlidingMenu_shadowDrawable=8;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#shadowWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:shadowWidth
        */
        public static final int SlidingMenu_shadowWidth=9;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#touchModeAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:touchModeAbove
        */
        public static final int SlidingMenu_touchModeAbove=6;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#touchModeBehind}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:touchModeBehind
        */
        public static final int SlidingMenu_touchModeBehind=7;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#viewAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:viewAbove
        */
        public static final int SlidingMenu_viewAbove=1;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#viewBehind}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.obmenex.lianshang:viewBehind
        */
        public static final int SlidingMenu_viewBehind=2;
        /** Attributes that can be used with a ViewPagerIndicator.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #ViewPagerIndicator_vpiCirclePageIndicatorStyle com.obmenex.lianshang:vpiCirclePageIndicatorStyle}</code></td><td></td></tr>
       <tr><td><code>{@link #ViewPagerIndicator_vpiIconPageIndicatorStyle com.obmenex.lianshang:vpiIconPageIndicatorStyle}</code></td><td></td></tr>
       <tr><td><code>{@link #ViewPagerIndicator_vpiLinePageIndicatorStyle com.obmenex.lianshang:vpiLinePageIndicatorStyle}</code></td><td></td></tr>
       <tr><td><code>{@link #ViewPagerIndicator_vpiTabPageIndicatorStyle com.obmenex.lianshang:vpiTabPageIndicatorStyle}</code></td><td></td></tr>
       <tr><td><code>{@link #ViewPagerIndicator_vpiTitlePageIndicatorStyle com.obmenex.lianshang:vpiTitlePageIndicatorStyle}</code></td><td></td></tr>
       <tr><td><code>{@link #ViewPagerIndicator_vpiUnderlinePageIndicatorStyle com.obmenex.lianshang:vpiUnderlinePageIndicatorStyle}</code></td><td></td></tr>
       </table>
       @see #ViewPagerIndicator_vpiCirclePageIndicatorStyle
       @see #ViewPagerIndicator_vpiIconPageIndicatorStyle
       @see #ViewPagerIndicator_vpiLinePageIndicatorStyle
       @see #ViewPagerIndicator_vpiTabPageIndicatorStyle
       @see #ViewPagerIndicator_vpiTitlePageIndicatorStyle
       @see #ViewPagerIndicator_vpiUnderlinePageIndicatorStyle
     */
        public static final int[] ViewPagerIndicator={
		0x7f01002e,0x7f01002f,0x7f010030,0x7f010031,
		0x7f010032,0x7f010033
	};
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#vpiCirclePageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.

          @attr name com.obmenex.lianshang:vpiCirclePageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#vpiIconPageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.

          @attr name com.obmenex.lianshang:vpiIconPageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle=1;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#vpiLinePageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.

          @attr name com.obmenex.lianshang:vpiLinePageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle=2;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#vpiTabPageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.

          @attr name com.obmenex.lianshang:vpiTabPageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=4;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#vpiTitlePageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.

          @attr name com.obmenex.lianshang:vpiTitlePageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=3;
        /**
          <p>This symbol is the offset where the {@link com.obmenex.lianshang.R.attr#vpiUnderlinePageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.

          @attr name com.obmenex.lianshang:vpiUnderlinePageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=5;
    }
}
