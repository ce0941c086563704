package com.selnovik.recipe;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int buttonBack=0x7f060002;
        public static final int buttonNavSend=0x7f060013;
        public static final int buttonSendEmail=0x7f060022;
        public static final int editTextSendMessage=0x7f060020;
        public static final int editTextSendSubject=0x7f06001c;
        public static final int editTextSendTo=0x7f060018;
        public static final int linearLayout1=0x7f060005;
        public static final int linearLayout2=0x7f060016;
        public static final int linearLayout3=0x7f06001a;
        public static final int scrollView1=0x7f060004;
        public static final int tableCategories=0x7f060007;
        public static final int tableDetails=0x7f060009;
        public static final int tableItems=0x7f060008;
        public static final int tableLayout2=0x7f060000;
        public static final int tableRow1=0x7f06000a;
        public static final int tableRow2=0x7f06000e;
        public static final int tableRow3=0x7f060010;
        public static final int tableRow4=0x7f06000c;
        public static final int tableRow5=0x7f060012;
        public static final int tableRow6=0x7f060001;
        public static final int tableSend=0x7f060014;
        public static final int tableSendRowMessage=0x7f06001f;
        public static final int tableSendRowMessageLabel=0x7f06001d;
        public static final int tableSendRowSendBtn=0x7f060021;
        public static final int tableSendRowSubject=0x7f060019;
        public static final int tableSendRowTo=0x7f060015;
        public static final int test=0x7f060003;
        public static final int textViewBy=0x7f06000d;
        public static final int textViewDirections=0x7f060011;
        public static final int textViewIngredients=0x7f06000f;
        public static final int textViewMessageLabel=0x7f06001e;
        public static final int textViewSendSubject=0x7f06001b;
        public static final int textViewSendTo=0x7f060017;
        public static final int textViewTitle=0x7f06000b;
        public static final int viewflipper=0x7f060006;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
    public static final class style {
        public static final int DefaultText=0x7f050001;
        public static final int MyTheme=0x7f050000;
    }
}
