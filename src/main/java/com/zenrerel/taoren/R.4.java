package com.zenrerel.taoren;

public final class R {
    public static final class style {
        public static final int AnimBottom=0x7f0b0042;
        public static final int AnimFade=0x7f0b0040;
        public static final int AnimFade2=0x7f0b0041;
        public static final int AnimHead=0x7f0b0045;
        public static final int AnimTop=0x7f0b0043;
        public static final int AnimTop2=0x7f0b0044;
        public static final int Anim_style=0x7f0b0046;
        public static final int Anim_style2=0x7f0b0047;
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
        public static final int Crop=0x7f0b0036;
        public static final int Crop_ActionButton=0x7f0b0038;
        public static final int Crop_ActionButtonText=0x7f0b0039;
        public static final int Crop_ActionButtonText_Cancel=0x7f0b003c;
        public static final int Crop_ActionButtonText_Done=0x7f0b003a;
        public static final int Crop_ActionButtonText_Rota=0x7f0b003b;
        public static final int Crop_DoneCancelBar=0x7f0b0037;
        public static final int Dialog=0x7f0b0031;
        public static final int Dialog_Fullscreen=0x7f0b001f;
        public static final int Dialog_loading=0x7f0b002c;
        public static final int Dialog_loading_noDim=0x7f0b002d;
        public static final int FullscreenTheme=0x7f0b002b;
        public static final int HeadScale=0x7f0b004e;
        public static final int MMButton=0x7f0b0004;
        public static final int MMLineActionButton=0x7f0b0006;
        public static final int MMLineButton=0x7f0b0007;
        public static final int MediaController_SeekBar=0x7f0b002e;
        public static final int MediaController_Text=0x7f0b002f;
        public static final int MyAlertDialog=0x7f0b004b;
        public static final int MyDialogStyle=0x7f0b004a;
        public static final int MyDialogStyleBottom=0x7f0b004c;
        public static final int MyDialogStyleTop=0x7f0b004d;
        public static final int NavPage=0x7f0b0003;
        public static final int PhotoGridLayout=0x7f0b0027;
        public static final int ProgressDialog_style=0x7f0b0030;
        public static final int PullToRefreshListView=0x7f0b0008;
        public static final int StartAppBaseTheme=0x7f0b0051;
        public static final int StartAppTheme=0x7f0b0052;
        public static final int TextAppearance_TabPageIndicator=0x7f0b0058;
        public static final int Theme_PageIndicatorDefaults=0x7f0b0055;
        public static final int Theme_Translucent=0x7f0b0002;
        public static final int TitleText=0x7f0b0005;
        public static final int Transparent=0x7f0b0020;
        public static final int Widget=0x7f0b0056;
        public static final int Widget_IconPageIndicator=0x7f0b0059;
        public static final int Widget_TabPageIndicator=0x7f0b0057;
        public static final int blueTheme=0x7f0b0054;
        public static final int bottomDialogWindowAnim=0x7f0b0035;
        public static final int bottom_line_edit_text_style=0x7f0b0050;
        public static final int chat_content_date_style=0x7f0b003d;
        public static final int chat_text_date_style=0x7f0b003f;
        public static final int chat_text_name_style=0x7f0b003e;
        public static final int devide_line_eee=0x7f0b004f;
        public static final int edit_userinfo_item_rl=0x7f0b001e;
        public static final int gridView=0x7f0b0009;
        public static final int horizontal_slide=0x7f0b0048;
        public static final int invitation_friend_iv=0x7f0b0022;
        public static final int invitation_friend_rl=0x7f0b0021;
        public static final int invitation_friend_tv=0x7f0b0023;
        public static final int invitation_right_arrow_iv=0x7f0b0025;
        public static final int invitation_slip_view=0x7f0b0024;
        public static final int main_tab_bar_ll=0x7f0b000a;
        public static final int main_tab_bar_tv=0x7f0b000b;
        public static final int nornal_style=0x7f0b0049;
        public static final int progressdialog=0x7f0b002a;
        public static final int redTheme=0x7f0b0053;
        public static final int select_pic_btn=0x7f0b0026;
        public static final int setting_activity_exit_account_btn=0x7f0b0015;
        public static final int setting_item=0x7f0b0011;
        public static final int setting_item_text=0x7f0b0013;
        public static final int setting_open_or_close=0x7f0b001d;
        public static final int setting_right_arrow=0x7f0b0012;
        public static final int slip_view=0x7f0b0014;
        public static final int subscribe_more_tip_text=0x7f0b0034;
        public static final int subscribe_my_tip_text=0x7f0b0032;
        public static final int subscribe_seperate_line=0x7f0b0033;
        public static final int title_top_bar_back_btn=0x7f0b000e;
        public static final int title_top_bar_processbar=0x7f0b0010;
        public static final int title_top_bar_right_btn=0x7f0b000f;
        public static final int title_top_bar_rl=0x7f0b000c;
        public static final int title_top_bar_text_tv=0x7f0b000d;
        public static final int top_bar_btn_txt=0x7f0b0028;
        public static final int top_bar_nav_last_btn=0x7f0b0029;
        public static final int top_category_scroll_view_item_text=0x7f0b0016;
        public static final int userinfo_bottom_bar_iv=0x7f0b001b;
        public static final int userinfo_bottom_bar_line_iv=0x7f0b001c;
        public static final int userinfo_bottom_bar_rl=0x7f0b001a;
        public static final int userinfo_top_bar_ll=0x7f0b0017;
        public static final int userinfo_top_bar_num_tv=0x7f0b0018;
        public static final int userinfo_top_bar_title_tv=0x7f0b0019;
    }
    public static final class string {
        public static final int text_ack_msg=0x7f0a00b1;
        public static final int text_delivered_msg=0x7f0a00b2;
        public static final int text_tip_info_file_no_exist=0x7f0a0058;
        public static final int the_current_group=0x7f0a0149;
        public static final int the_current_network=0x7f0a017a;
        public static final int title_activity_for_buy_activity=0x7f0a01b3;
        public static final int title_activity_pay_result=0x7f0a01b8;
        public static final int title_beauty=0x7f0a005e;
        public static final int title_crop=0x7f0a005f;
        public static final int title_declare=0x7f0a005d;
        public static final int title_effects=0x7f0a005b;
        public static final int title_wait=0x7f0a0059;
        public static final int title_wordedit=0x7f0a005c;
        public static final int to_send_msg_tips=0x7f0a01ba;
        public static final int umeng_common_action_cancel=0x7f0a01c2;
        public static final int umeng_common_action_continue=0x7f0a01c1;
        public static final int umeng_common_action_info_exist=0x7f0a01be;
        public static final int umeng_common_action_pause=0x7f0a01c0;
        public static final int umeng_common_download_failed=0x7f0a01c8;
        public static final int umeng_common_download_finish=0x7f0a01c9;
        public static final int umeng_common_download_notification_prefix=0x7f0a01c3;
        public static final int umeng_common_icon=0x7f0a01cc;
        public static final int umeng_common_info_interrupt=0x7f0a01bf;
        public static final int umeng_common_network_break_alert=0x7f0a01c7;
        public static final int umeng_common_patch_finish=0x7f0a01ca;
        public static final int umeng_common_pause_notification_prefix=0x7f0a01c4;
        public static final int umeng_common_silent_download_finish=0x7f0a01cb;
        public static final int umeng_common_start_download_notification=0x7f0a01c5;
        public static final int umeng_common_start_patch_notification=0x7f0a01c6;
        public static final int unable_to_connect=0x7f0a011f;
        public static final int unable_to_get_loaction=0x7f0a013b;
        public static final int user_card=0x7f0a00bf;
        public static final int user_name=0x7f0a0116;
        public static final int video=0x7f0a00dd;
        public static final int video_trim=0x7f0a0054;
        public static final int voice=0x7f0a00db;
        public static final int voice_call=0x7f0a00df;
        public static final int xsearch_loading=0x7f0a0006;
        public static final int yangshengqi=0x7f0a00f5;
        public static final int you_are_group=0x7f0a0148;
        public static final int you_have_buy_already_string=0x7f0a01b2;
    }
    public static final class styleable {
        public static final int[] ChangeColorIconView={
			0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027
		};
        public static final int ChangeColorIconView_color=1;
        public static final int ChangeColorIconView_icon=0;
        public static final int ChangeColorIconView_text=2;
        public static final int ChangeColorIconView_text_size=3;
        public static final int[] CirclePageIndicator={
			0x010100c4, 0x010100d4, 0x7f01003e, 0x7f010040,
			0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045,
			0x7f010046
		};
        public static final int CirclePageIndicator_android_background=1;
        public static final int CirclePageIndicator_android_orientation=0;
        public static final int CirclePageIndicator_centered=2;
        public static final int CirclePageIndicator_fillColor=4;
        public static final int CirclePageIndicator_pageColor=5;
        public static final int CirclePageIndicator_radius=6;
        public static final int CirclePageIndicator_snap=7;
        public static final int CirclePageIndicator_strokeColor=8;
        public static final int CirclePageIndicator_strokeWidth=3;
        public static final int[] CircularImageView={
			0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 
			0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 
			0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b
		};
        public static final int CircularImageView_civ_border=0;
        public static final int CircularImageView_civ_borderColor=1;
        public static final int CircularImageView_civ_borderWidth=2;
        public static final int CircularImageView_civ_selector=3;
        public static final int CircularImageView_civ_selectorColor=4;
        public static final int CircularImageView_civ_selectorStrokeColor=5;
        public static final int CircularImageView_civ_selectorStrokeWidth=6;
        public static final int CircularImageView_civ_shadow=7;
        public static final int CircularImageView_civ_shadowColor=11;
        public static final int CircularImageView_civ_shadowDx=9;
        public static final int CircularImageView_civ_shadowDy=10;
        public static final int CircularImageView_civ_shadowRadius=8;
        public static final int[] CircularImageViewStyle={
			0x7f01000f
		};
        public static final int CircularImageViewStyle_circularImageViewDefault=0;
        public static final int[] CropImageView={
			0x7f01001d, 0x7f01001e, 0x7f01001f
		};
        public static final int CropImageView_highlightColor=0;
        public static final int CropImageView_showHandles=2;
        public static final int CropImageView_showThirds=1;
        public static final int[] Emojicon={
			0x7f010021, 0x7f010022, 0x7f010023
		};
        public static final int Emojicon_emojiconSize=0;
        public static final int Emojicon_emojiconTextLength=2;
        public static final int Emojicon_emojiconTextStart=1;
        public static final int[] FlowLayout={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
		};
        public static final int[] FlowLayout_LayoutParams={
			0x7f010004, 0x7f010005, 0x7f010006
		};
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing=1;
        public static final int FlowLayout_LayoutParams_layout_newLine=0;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing=2;
        public static final int FlowLayout_debugDraw=3;
        public static final int FlowLayout_horizontalSpacing=0;
        public static final int FlowLayout_orientation=2;
        public static final int FlowLayout_verticalSpacing=1;
        public static final int[] FocusImageView={
			0x7f010009, 0x7f01000a, 0x7f01000b
		};
        public static final int FocusImageView_focus_fail_id=2;
        public static final int FocusImageView_focus_focusing_id=0;
        public static final int FocusImageView_focus_success_id=1;
        public static final int[] GifImageView={
			0x7f010020
		};
        public static final int GifImageView_auto_play=0;
        public static final int[] HorizontalListView={
			0x010100e0, 0x01010129, 0x010103a5, 0x7f010007
		};
        public static final int HorizontalListView_android_divider=1;
        public static final int HorizontalListView_android_fadingEdgeLength=0;
        public static final int HorizontalListView_android_requiresFadingEdge=2;
        public static final int HorizontalListView_dividerWidth=3;
        public static final int[] LinePageIndicator={
			0x010100d4, 0x7f01003e, 0x7f01003f, 0x7f010040,
			0x7f010041, 0x7f010047, 0x7f010048
		};
        public static final int LinePageIndicator_android_background=0;
        public static final int LinePageIndicator_centered=1;
        public static final int LinePageIndicator_gapWidth=6;
        public static final int LinePageIndicator_lineWidth=5;
        public static final int LinePageIndicator_selectedColor=2;
        public static final int LinePageIndicator_strokeWidth=3;
        public static final int LinePageIndicator_unselectedColor=4;
        public static final int[] RoundedImageView={
			0x0101011d, 0x7f010028, 0x7f010029, 0x7f01002a, 
			0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 
			0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 
			0x7f010033
		};
        public static final int RoundedImageView_android_scaleType=0;
        public static final int RoundedImageView_riv_border_color=7;
        public static final int RoundedImageView_riv_border_width=6;
        public static final int RoundedImageView_riv_corner_radius=1;
        public static final int RoundedImageView_riv_corner_radius_bottom_left=4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right=5;
        public static final int RoundedImageView_riv_corner_radius_top_left=2;
        public static final int RoundedImageView_riv_corner_radius_top_right=3;
        public static final int RoundedImageView_riv_mutate_background=8;
        public static final int RoundedImageView_riv_oval=9;
        public static final int RoundedImageView_riv_tile_mode=10;
        public static final int RoundedImageView_riv_tile_mode_x=11;
        public static final int RoundedImageView_riv_tile_mode_y=12;
        public static final int[] SkinChgView={
			0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037
		};
        public static final int SkinChgView_blur_text_color=0;
        public static final int SkinChgView_page_round_btn=3;
        public static final int SkinChgView_page_roundblur_btn=2;
        public static final int SkinChgView_switch_on_btn=1;
        public static final int[] TempImageView={
			0x7f010008
		};
        public static final int TempImageView_animat_id=0;
        public static final int[] TitlePageIndicator={
			0x01010095, 0x01010098, 0x010100d4, 0x7f01003f,
			0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c,
			0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050,
			0x7f010051, 0x7f010052, 0x7f010053
		};
        public static final int TitlePageIndicator_android_background=2;
        public static final int TitlePageIndicator_android_textColor=1;
        public static final int TitlePageIndicator_android_textSize=0;
        public static final int TitlePageIndicator_clipPadding=4;
        public static final int TitlePageIndicator_footerColor=5;
        public static final int TitlePageIndicator_footerIndicatorHeight=8;
        public static final int TitlePageIndicator_footerIndicatorStyle=7;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=9;
        public static final int TitlePageIndicator_footerLineHeight=6;
        public static final int TitlePageIndicator_footerPadding=10;
        public static final int TitlePageIndicator_linePosition=11;
        public static final int TitlePageIndicator_selectedBold=12;
        public static final int TitlePageIndicator_selectedColor=3;
        public static final int TitlePageIndicator_titlePadding=13;
        public static final int TitlePageIndicator_topPadding=14;
        public static final int[] UnderlinePageIndicator={
			0x010100d4, 0x7f01003f, 0x7f010054, 0x7f010055,
			0x7f010056
		};
        public static final int UnderlinePageIndicator_android_background=0;
        public static final int UnderlinePageIndicator_fadeDelay=3;
        public static final int UnderlinePageIndicator_fadeLength=4;
        public static final int UnderlinePageIndicator_fades=2;
        public static final int UnderlinePageIndicator_selectedColor=1;
        public static final int[] VerticalHorizontalListView={
			0x01010063, 0x01010064, 0x01010065, 0x01010066, 
			0x01010067, 0x01010068, 0x01010069, 0x0101007f, 
			0x010100c4, 0x010100d0, 0x010100d1, 0x010100d2, 
			0x010100d3, 0x010100d4, 0x010100d5, 0x010100d6, 
			0x010100d7, 0x010100d8, 0x010100d9, 0x010100da, 
			0x010100db, 0x010100dc, 0x010100dd, 0x010100de, 
			0x010100df, 0x010100e0, 0x010100e1, 0x010100e2, 
			0x010100e3, 0x010100e4, 0x010100e5, 0x010100e6, 
			0x010100e7, 0x010100e8, 0x010100e9, 0x010100fb, 
			0x010100fc, 0x0101012b, 0x0101013f, 0x01010140, 
			0x01010215, 0x01010216, 0x0101024e, 0x0101025e, 
			0x0101026f, 0x01010273, 0x010102a8, 0x010102a9, 
			0x010102aa, 0x010102c1, 0x010102c4, 0x0101031f, 
			0x01010320, 0x01010321, 0x01010322, 0x01010323, 
			0x01010324, 0x01010325, 0x01010326, 0x01010327, 
			0x01010328, 0x01010334, 0x0101033c, 0x01010354, 
			0x010103a5, 0x010103b0, 0x010103b1, 0x010103b2, 
			0x010103b3, 0x010103b4
		};
        public static final int VerticalHorizontalListView_android_alpha=51;
        public static final int VerticalHorizontalListView_android_background=13;
        public static final int VerticalHorizontalListView_android_choiceMode=37;
        public static final int VerticalHorizontalListView_android_clickable=30;
        public static final int VerticalHorizontalListView_android_contentDescription=45;
        public static final int VerticalHorizontalListView_android_drawSelectorOnTop=36;
        public static final int VerticalHorizontalListView_android_drawingCacheQuality=33;
        public static final int VerticalHorizontalListView_android_duplicateParentState=34;
        public static final int VerticalHorizontalListView_android_fadeScrollbars=48;
        public static final int VerticalHorizontalListView_android_fadingEdge=24;
        public static final int VerticalHorizontalListView_android_fadingEdgeLength=25;
        public static final int VerticalHorizontalListView_android_filterTouchesWhenObscured=50;
        public static final int VerticalHorizontalListView_android_fitsSystemWindows=22;
        public static final int VerticalHorizontalListView_android_focusable=19;
        public static final int VerticalHorizontalListView_android_focusableInTouchMode=20;
        public static final int VerticalHorizontalListView_android_hapticFeedbackEnabled=43;
        public static final int VerticalHorizontalListView_android_id=9;
        public static final int VerticalHorizontalListView_android_isScrollContainer=42;
        public static final int VerticalHorizontalListView_android_keepScreenOn=41;
        public static final int VerticalHorizontalListView_android_layerType=63;
        public static final int VerticalHorizontalListView_android_layoutDirection=67;
        public static final int VerticalHorizontalListView_android_listSelector=35;
        public static final int VerticalHorizontalListView_android_longClickable=31;
        public static final int VerticalHorizontalListView_android_minHeight=39;
        public static final int VerticalHorizontalListView_android_minWidth=38;
        public static final int VerticalHorizontalListView_android_nextFocusDown=29;
        public static final int VerticalHorizontalListView_android_nextFocusForward=62;
        public static final int VerticalHorizontalListView_android_nextFocusLeft=26;
        public static final int VerticalHorizontalListView_android_nextFocusRight=27;
        public static final int VerticalHorizontalListView_android_nextFocusUp=28;
        public static final int VerticalHorizontalListView_android_onClick=44;
        public static final int VerticalHorizontalListView_android_orientation=8;
        public static final int VerticalHorizontalListView_android_overScrollMode=49;
        public static final int VerticalHorizontalListView_android_padding=14;
        public static final int VerticalHorizontalListView_android_paddingBottom=18;
        public static final int VerticalHorizontalListView_android_paddingEnd=69;
        public static final int VerticalHorizontalListView_android_paddingLeft=15;
        public static final int VerticalHorizontalListView_android_paddingRight=17;
        public static final int VerticalHorizontalListView_android_paddingStart=68;
        public static final int VerticalHorizontalListView_android_paddingTop=16;
        public static final int VerticalHorizontalListView_android_requiresFadingEdge=64;
        public static final int VerticalHorizontalListView_android_rotation=58;
        public static final int VerticalHorizontalListView_android_rotationX=59;
        public static final int VerticalHorizontalListView_android_rotationY=60;
        public static final int VerticalHorizontalListView_android_saveEnabled=32;
        public static final int VerticalHorizontalListView_android_scaleX=56;
        public static final int VerticalHorizontalListView_android_scaleY=57;
        public static final int VerticalHorizontalListView_android_scrollX=11;
        public static final int VerticalHorizontalListView_android_scrollY=12;
        public static final int VerticalHorizontalListView_android_scrollbarAlwaysDrawHorizontalTrack=5;
        public static final int VerticalHorizontalListView_android_scrollbarAlwaysDrawVerticalTrack=6;
        public static final int VerticalHorizontalListView_android_scrollbarDefaultDelayBeforeFade=47;
        public static final int VerticalHorizontalListView_android_scrollbarFadeDuration=46;
        public static final int VerticalHorizontalListView_android_scrollbarSize=0;
        public static final int VerticalHorizontalListView_android_scrollbarStyle=7;
        public static final int VerticalHorizontalListView_android_scrollbarThumbHorizontal=1;
        public static final int VerticalHorizontalListView_android_scrollbarThumbVertical=2;
        public static final int VerticalHorizontalListView_android_scrollbarTrackHorizontal=3;
        public static final int VerticalHorizontalListView_android_scrollbarTrackVertical=4;
        public static final int VerticalHorizontalListView_android_scrollbars=23;
        public static final int VerticalHorizontalListView_android_soundEffectsEnabled=40;
        public static final int VerticalHorizontalListView_android_tag=10;
        public static final int VerticalHorizontalListView_android_textAlignment=66;
        public static final int VerticalHorizontalListView_android_textDirection=65;
        public static final int VerticalHorizontalListView_android_transformPivotX=52;
        public static final int VerticalHorizontalListView_android_transformPivotY=53;
        public static final int VerticalHorizontalListView_android_translationX=54;
        public static final int VerticalHorizontalListView_android_translationY=55;
        public static final int VerticalHorizontalListView_android_verticalScrollbarPosition=61;
        public static final int VerticalHorizontalListView_android_visibility=21;
        public static final int[] ViewPagerIndicator={
			0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b,
			0x7f01003c, 0x7f01003d
		};
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle=1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle=2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=4;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=3;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=5;
        public static final int[] roundedimageview={
			0x7f01000c, 0x7f01000d, 0x7f01000e
		};
        public static final int roundedimageview_border_inside_color=1;
        public static final int roundedimageview_border_outside_color=2;
        public static final int roundedimageview_border_thickness=0;
    }
}
