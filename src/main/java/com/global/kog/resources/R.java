package com.global.kog.resources;

public final class R {
    public static final class xml {
        public static final int file_paths=0x7f050000;
    }
    public static final class string {
        public static final int default_web_client_id=0x7f0600b8;
        public static final int firebase_database_url=0x7f0600bb;
        public static final int gcm_defaultSenderId=0x7f0600bc;
        public static final int google_api_key=0x7f0600bd;
        public static final int google_app_id=0x7f0600be;
        public static final int google_crash_reporting_api_key=0x7f0600bf;
        public static final int google_storage_bucket=0x7f0600c1;
    }
    public static final class layout {
        public static final int activity_splash=0x7f03001a;
        public static final int layout_keyboard=0x7f030045;
    }
    public static final class id {
        public static final int biaoqin=0x7f0c0125;
        public static final int editText=0x7f0c0124;
        public static final int imageView1=0x7f0c0123;
        public static final int send=0x7f0c0126;
    }
    public static final class drawable {
        public static final int androidsplash=0x7f020053;
        public static final int biaoqin=0x7f020056;
        public static final int pic_shurukuang=0x7f02012a;
        public static final int pic_shurukuangditu=0x7f02012b;
        public static final int push=0x7f02012c;
        public static final int sendbtn=0x7f02013e;
        public static final int sendbtn1=0x7f02013f;
    }
}
