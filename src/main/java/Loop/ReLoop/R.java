package Loop.ReLoop;

/**
 * Wrapper class for all application resources. These resource IDs are assigned at build
 * time in order to allow the compiler to check the use of resources. This file is
 * automatically generated - any changes will be lost!
 */
public final class R {
  
  /**
   * Customization classes for Android style resources. This allows
   * you set custom parameters for the various views.
   */
  public static final class attr {
  }
  /**
   * Custom Drawables for custom UI components
   */
  public static final class drawable {
    public static final int btn_custom=0x7f020000;
		
    public static final int btn_empty=0x7f020001;
		
    public static final int btn_empty_pushed=0x7f020002;
		
    public static final int buttonbackground=0x7f020003;
		
    public static final int checkoff=0x7f020004;
		
    public static final int checkon=0x7f020005;
		
    public static final int customcheck=0x7f020006;
		
    public static final int dialogbackground=0x7f020007;
		
    public static final int dialogbackgroundwalpha=0x7f020008;
		
    public static final int faderbackground=0x7f020009;
		
    public static final int faderknob=0x7f02000a;
		
    public static final int faderknob_pushed=0x7f02000b;
		
    public static final int folderbutton=0x7f02000c;
		
    public static final int graytrack=0x7f02000d;
		
    public static final int icon=0x7f02000e;
		
    public static final int icon_old=0x7f02000f;
		
    public static final int icon_old2=0x7f020010;
		
    public static final int leftarrow=0x7f020011;
		
    public static final int leftcaret=0x7f020012;
		
    public static final int leftloopcaret=0x7f020013;
		
    public static final int longpresstip=0x7f020014;
		
    public static final int mixerpic=0x7f020015;
		
    public static final int playcaret=0x7f020016;
		
    public static final int rightarrow=0x7f020017;
		
    public static final int rightloopcaret=0x7f020018;
		
    public static final int selecteventtip=0x7f020019;
		
    public static final int soundloadtip=0x7f02001a;
		
    public static final int soundloadtip2=0x7f02001b;
		
    public static final int soundloadtip3=0x7f02001c;
		
    public static final int track1=0x7f02001d;
		
    public static final int track2=0x7f02001e;
		
    public static final int track3=0x7f02001f;
		
    public static final int track4patch=0x7f020020;
		
    public static final int track5=0x7f020021;
		
    public static final int track6=0x7f020022;
		
    public static final int zoominbutton=0x7f020023;
		
    public static final int zoominbuttonpressed=0x7f020024;
		
    public static final int zoomoutbutton=0x7f020025;
		
    public static final int zoomoutbuttonpressed=0x7f020026;
		
  }
  public static final class id {
    public static final int ImageView01=0x7f06002e;
		
    public static final int LinearLayout01=0x7f060002;
		
    public static final int LinearLayout02=0x7f060011;
		
    public static final int LinearLayout03=0x7f060013;
		
    public static final int LinearLayout04=0x7f060008;
		
    public static final int LinearLayout05=0x7f06001a;
		
    public static final int LinearLayout06=0x7f060018;
		
    public static final int LinearLayout07=0x7f060017;
		
    public static final int LinearLayout08=0x7f06001e;
		
    public static final int LinearLayout09=0x7f06001f;
		
    public static final int LinearLayout10=0x7f060021;
		
    public static final int LinearLayout11=0x7f06001c;
		
    public static final int LinearLayout50=0x7f060023;
		
    public static final int LinearLayout500=0x7f060000;
		
    public static final int RecordButton=0x7f06006c;
		
    public static final int RelativeLayout01=0x7f060027;
		
    public static final int RelativeLayout02=0x7f06005e;
		
    public static final int RelativeLayout03=0x7f06005f;
		
    public static final int RelativeLayout09=0x7f060064;
		
    public static final int RelativeLayout13=0x7f06006a;
		
    public static final int RelativeLayout21=0x7f060068;
		
    public static final int RelativeLayout34=0x7f060066;
		
    public static final int TextView01=0x7f060001;
		
    public static final int TextView02=0x7f06002d;
		
    public static final int TextView03=0x7f06002f;
		
    public static final int TextView04=0x7f060030;
		
    public static final int TextView05=0x7f060031;
		
    public static final int bpmbutton=0x7f060067;
		
    public static final int bpmdown=0x7f060009;
		
    public static final int bpmfinedown=0x7f06000b;
		
    public static final int bpmfineup=0x7f06000c;
		
    public static final int bpmokbutton=0x7f06000d;
		
    public static final int bpmokbuttonload=0x7f060058;
		
    public static final int bpmreset=0x7f060007;
		
    public static final int bpmsetting=0x7f060005;
		
    public static final int bpmtapbutton=0x7f060006;
		
    public static final int bpmup=0x7f06000a;
		
    public static final int browseupbutton=0x7f06002b;
		
    public static final int browseuppatternbutton=0x7f060057;
		
    public static final int buffersizebar=0x7f06006f;
		
    public static final int caretselectlistview=0x7f060059;
		
    public static final int delaybypass=0x7f060010;
		
    public static final int delayfeedback=0x7f060014;
		
    public static final int delaylength=0x7f060012;
		
    public static final int distortionbypasscheck=0x7f06001d;
		
    public static final int distortiongainfader=0x7f060022;
		
    public static final int distortionthresholdfader=0x7f060020;
		
    public static final int drawWavesCheck=0x7f06006d;
		
    public static final int editvolumefader=0x7f06005d;
		
    public static final int electrumselect=0x7f060026;
		
    public static final int exportcancel=0x7f060033;
		
    public static final int exportprogress=0x7f060032;
		
    public static final int fader1=0x7f060036;
		
    public static final int fader10=0x7f060051;
		
    public static final int fader2=0x7f060039;
		
    public static final int fader3=0x7f06003c;
		
    public static final int fader4=0x7f06003f;
		
    public static final int fader5=0x7f060042;
		
    public static final int fader6=0x7f060045;
		
    public static final int fader7=0x7f060048;
		
    public static final int fader8=0x7f06004b;
		
    public static final int fader9=0x7f06004e;
		
    public static final int fileselectedtext=0x7f060054;
		
    public static final int filterbypass=0x7f060016;
		
    public static final int filtercutofffader=0x7f060019;
		
    public static final int filterresonancefader=0x7f06001b;
		
    public static final int linearLayout1=0x7f06000e;
		
    public static final int loopView=0x7f06005a;
		
    public static final int loopbutton=0x7f06006b;
		
    public static final int mixerbutton=0x7f060069;
		
    public static final int mixertext1=0x7f060034;
		
    public static final int mixertext10=0x7f06004f;
		
    public static final int mixertext2=0x7f060037;
		
    public static final int mixertext3=0x7f06003a;
		
    public static final int mixertext4=0x7f06003d;
		
    public static final int mixertext5=0x7f060040;
		
    public static final int mixertext6=0x7f060043;
		
    public static final int mixertext7=0x7f060046;
		
    public static final int mixertext8=0x7f060049;
		
    public static final int mixertext9=0x7f06004c;
		
    public static final int mutebutton1=0x7f060035;
		
    public static final int mutebutton10=0x7f060050;
		
    public static final int mutebutton2=0x7f060038;
		
    public static final int mutebutton3=0x7f06003b;
		
    public static final int mutebutton4=0x7f06003e;
		
    public static final int mutebutton5=0x7f060041;
		
    public static final int mutebutton6=0x7f060044;
		
    public static final int mutebutton7=0x7f060047;
		
    public static final int mutebutton8=0x7f06004a;
		
    public static final int mutebutton9=0x7f06004d;
		
    public static final int okbuttonloadscreen=0x7f060056;
		
    public static final int okbuttonslayout=0x7f060029;
		
    public static final int overwriteNo=0x7f060003;
		
    public static final int overwriteYes=0x7f060004;
		
    public static final int patternlist=0x7f060055;
		
    public static final int pitchdownbutton=0x7f060062;
		
    public static final int pitchupbutton=0x7f060063;
		
    public static final int playbutton=0x7f060061;
		
    public static final int previewstopbutton=0x7f06002a;
		
    public static final int prioritycheck=0x7f06006e;
		
    public static final int propertybutton=0x7f060065;
		
    public static final int reloopselect=0x7f060025;
		
    public static final int samplefileselectedtext=0x7f060024;
		
    public static final int samplelist=0x7f060028;
		
    public static final int sampleokbutton=0x7f06002c;
		
    public static final int savebuttons=0x7f060074;
		
    public static final int saveokbutton=0x7f060076;
		
    public static final int saverelativelayout=0x7f060072;
		
    public static final int savesettingtext=0x7f060071;
		
    public static final int saveupbutton=0x7f060075;
		
    public static final int songfilenametext=0x7f060070;
		
    public static final int songloadlist=0x7f060073;
		
    public static final int stopbutton=0x7f060060;
		
    public static final int text1=0x7f060052;
		
    public static final int textView1=0x7f06000f;
		
    public static final int textView2=0x7f060015;
		
    public static final int unpackprogress=0x7f060077;
		
    public static final int webhelp=0x7f060053;
		
    public static final int zoominbutton=0x7f06005c;
		
    public static final int zoomoutbutton=0x7f06005b;
		
  }
  public static final class layout {
    public static final int askyesno=0x7f030000;
		
    public static final int bpmsetting=0x7f030001;
		
    public static final int delays=0x7f030002;
		
    public static final int drumsamplesetting=0x7f030003;
		
    public static final int editcomingsoon=0x7f030004;
		
    public static final int exportlayout=0x7f030005;
		
    public static final int fader=0x7f030006;
		
    public static final int file2_row=0x7f030007;
		
    public static final int file3_row=0x7f030008;
		
    public static final int file4_row=0x7f030009;
		
    public static final int helppage=0x7f03000a;
		
    public static final int loadsetting=0x7f03000b;
		
    public static final int loopcaretview=0x7f03000c;
		
    public static final int main=0x7f03000d;
		
    public static final int optionsdialog=0x7f03000e;
		
    public static final int savesetting=0x7f03000f;
		
    public static final int unpackdemo=0x7f030010;
		
  }
  public static final class string {
    public static final int app_name=0x7f040001;
		
    public static final int bpmsettings_name=0x7f040006;
		
    public static final int comingsoon_name=0x7f04000e;
		
    public static final int drumsample_name=0x7f040003;
		
    public static final int electrumad_name=0x7f04000c;
		
    public static final int exportWavActivity_name=0x7f04000a;
		
    public static final int exportwav_name=0x7f040008;
		
    public static final int hello=0x7f040000;
		
    public static final int helppage_name=0x7f04000b;
		
    public static final int loadsettings_name=0x7f040004;
		
    public static final int loopcaretselect_name=0x7f04000f;
		
    public static final int mixer_name=0x7f040007;
		
    public static final int options_name=0x7f040010;
		
    public static final int savedmessage=0x7f040002;
		
    public static final int savesettings_name=0x7f040005;
		
    public static final int unpackdemo_name=0x7f040009;
		
    public static final int yesnoprompt_name=0x7f04000d;
		
  }
  /**
   * Customization classes for Android style resources. This allows
   * you set custom parameters for the various views.
   */
  public static final class style {
    public static final int CustomButton=0x7f050002;
		
    public static final int MyButton=0x7f050001;
		
    public static final int mixerstyle=0x7f050000;
		
  }
}
