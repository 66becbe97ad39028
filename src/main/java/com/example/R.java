package com.example;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f050021;
        public static int purple_200 = 0x7f05004c;
        public static int purple_500 = 0x7f05004d;
        public static int purple_700 = 0x7f05004e;
        public static int teal_200 = 0x7f05005b;
        public static int teal_700 = 0x7f05005c;
        public static int white = 0x7f050061;
        private color() {}
    }

    public static final class drawable {
        public static int aram_pos_icon = 0x7f07004f;
        public static int arampos_app_icon_1786541561951 = 0x7f070050;
        public static int ic_launcher_background = 0x7f07005f;
        public static int ic_launcher_foreground = 0x7f070060;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
        private mipmap() {}
    }

    public static final class string {
        public static int add_new_customer = 0x7f0d001b;
        public static int add_to_cart = 0x7f0d001c;
        public static int address_format = 0x7f0d001d;
        public static int address_line_1 = 0x7f0d001e;
        public static int all_card = 0x7f0d001f;
        public static int all_cash = 0x7f0d0020;
        public static int api_key = 0x7f0d0022;
        public static int api_secret = 0x7f0d0023;
        public static int app_language = 0x7f0d0024;
        public static int app_name = 0x7f0d0025;
        public static int app_version_updates = 0x7f0d0026;
        public static int area_district = 0x7f0d0027;
        public static int base_url = 0x7f0d0028;
        public static int brand_subtext = 0x7f0d0029;
        public static int building_format = 0x7f0d002a;
        public static int building_number = 0x7f0d002b;
        public static int cancel = 0x7f0d0033;
        public static int card_amount_label = 0x7f0d0034;
        public static int card_details_format = 0x7f0d0035;
        public static int card_network = 0x7f0d0036;
        public static int cart_tab = 0x7f0d0037;
        public static int cash = 0x7f0d0038;
        public static int cash_amount_field = 0x7f0d0039;
        public static int cash_amount_label = 0x7f0d003a;
        public static int cash_calculator = 0x7f0d003b;
        public static int cash_details_format = 0x7f0d003c;
        public static int cash_received = 0x7f0d003d;
        public static int cash_received_field = 0x7f0d003e;
        public static int cash_received_label = 0x7f0d003f;
        public static int change_due = 0x7f0d0040;
        public static int change_due_label = 0x7f0d0041;
        public static int chars_per_line = 0x7f0d0042;
        public static int check_download_update = 0x7f0d0043;
        public static int check_updates = 0x7f0d0044;
        public static int checking_updates = 0x7f0d0045;
        public static int city = 0x7f0d0046;
        public static int clear_synced = 0x7f0d0047;
        public static int close = 0x7f0d0048;
        public static int company = 0x7f0d004b;
        public static int company_label = 0x7f0d004c;
        public static int connection_label = 0x7f0d004d;
        public static int content_width = 0x7f0d004e;
        public static int country = 0x7f0d004f;
        public static int currency = 0x7f0d0050;
        public static int current_order_customer = 0x7f0d0051;
        public static int current_version_label = 0x7f0d0052;
        public static int customer = 0x7f0d0053;
        public static int customer_management = 0x7f0d0054;
        public static int customer_name_error = 0x7f0d0055;
        public static int customer_name_required = 0x7f0d0056;
        public static int customer_type_format = 0x7f0d0057;
        public static int customer_type_label = 0x7f0d0058;
        public static int customers_tab = 0x7f0d0059;
        public static int download = 0x7f0d005c;
        public static int download_update = 0x7f0d005d;
        public static int exact_amount = 0x7f0d005f;
        public static int failed = 0x7f0d0060;
        public static int font_size_scale = 0x7f0d0061;
        public static int full_card = 0x7f0d0062;
        public static int full_cash = 0x7f0d0063;
        public static int grand_total = 0x7f0d0064;
        public static int individual = 0x7f0d0067;
        public static int invoices = 0x7f0d0068;
        public static int items_summary_label = 0x7f0d0069;
        public static int items_tab = 0x7f0d006a;
        public static int language_label = 0x7f0d006b;
        public static int line_spacing = 0x7f0d006c;
        public static int login = 0x7f0d006d;
        public static int logout = 0x7f0d006e;
        public static int min_version_label = 0x7f0d00a8;
        public static int national_address_optional = 0x7f0d00a9;
        public static int network_amount_field = 0x7f0d00ab;
        public static int new_customer = 0x7f0d00ac;
        public static int no_customers_added = 0x7f0d00ad;
        public static int no_logs_currently = 0x7f0d00ae;
        public static int no_search_results = 0x7f0d00af;
        public static int offline = 0x7f0d00b1;
        public static int ok = 0x7f0d00b2;
        public static int online = 0x7f0d00b3;
        public static int paper_a4_default = 0x7f0d00b4;
        public static int paper_size_label = 0x7f0d00b5;
        public static int payment_method_label = 0x7f0d00b6;
        public static int pending = 0x7f0d00b7;
        public static int postal_code = 0x7f0d00b8;
        public static int price = 0x7f0d00b9;
        public static int print_settings = 0x7f0d00ba;
        public static int printer_connected = 0x7f0d00bb;
        public static int printer_diagnostics = 0x7f0d00bc;
        public static int printer_disconnected = 0x7f0d00bd;
        public static int qty = 0x7f0d00be;
        public static int quantity = 0x7f0d00bf;
        public static int re_download = 0x7f0d00c2;
        public static int ready = 0x7f0d00c3;
        public static int receipt = 0x7f0d00c4;
        public static int receipt_address = 0x7f0d00c5;
        public static int receipt_area = 0x7f0d00c6;
        public static int receipt_building_no = 0x7f0d00c7;
        public static int receipt_city = 0x7f0d00c8;
        public static int receipt_company_tax_id = 0x7f0d00c9;
        public static int receipt_country = 0x7f0d00ca;
        public static int receipt_customer = 0x7f0d00cb;
        public static int receipt_customer_tax_id = 0x7f0d00cc;
        public static int receipt_date = 0x7f0d00cd;
        public static int receipt_grand_total = 0x7f0d00ce;
        public static int receipt_invoice_no = 0x7f0d00cf;
        public static int receipt_item_default_name = 0x7f0d00d0;
        public static int receipt_item_total = 0x7f0d00d1;
        public static int receipt_item_vat_line = 0x7f0d00d2;
        public static int receipt_item_vat_simple = 0x7f0d00d3;
        public static int receipt_items_error = 0x7f0d00d4;
        public static int receipt_items_header = 0x7f0d00d5;
        public static int receipt_net_total = 0x7f0d00d6;
        public static int receipt_note = 0x7f0d00d7;
        public static int receipt_offline_note = 0x7f0d00d8;
        public static int receipt_page_format = 0x7f0d00d9;
        public static int receipt_pincode = 0x7f0d00da;
        public static int receipt_printer_label = 0x7f0d00db;
        public static int receipt_qr_label = 0x7f0d00dc;
        public static int receipt_tax_offline_note = 0x7f0d00dd;
        public static int receipt_taxable_total = 0x7f0d00de;
        public static int receipt_title_sales_invoice = 0x7f0d00df;
        public static int receipt_title_simplified_tax_invoice = 0x7f0d00e0;
        public static int receipt_title_tax_invoice = 0x7f0d00e1;
        public static int receipt_title_temp_receipt = 0x7f0d00e2;
        public static int receipt_total_vat = 0x7f0d00e3;
        public static int refresh_data = 0x7f0d00e4;
        public static int remaining_balance = 0x7f0d00e5;
        public static int reprint = 0x7f0d00e6;
        public static int reset_default = 0x7f0d00e7;
        public static int save = 0x7f0d00e8;
        public static int save_customer = 0x7f0d00e9;
        public static int save_only = 0x7f0d00ea;
        public static int save_print = 0x7f0d00eb;
        public static int search_customers_placeholder = 0x7f0d00ec;
        public static int search_items = 0x7f0d00ed;
        public static int select_customer = 0x7f0d00ef;
        public static int select_for_order = 0x7f0d00f0;
        public static int select_payment_mode_warning = 0x7f0d00f1;
        public static int selected_payment_mode = 0x7f0d00f3;
        public static int server_version_label = 0x7f0d00f4;
        public static int settings = 0x7f0d00f5;
        public static int split_payment = 0x7f0d00f6;
        public static int split_sum_error = 0x7f0d00f7;
        public static int sum_does_not_match_total = 0x7f0d00fc;
        public static int sync = 0x7f0d00fe;
        public static int sync_error_label = 0x7f0d00ff;
        public static int sync_now = 0x7f0d0100;
        public static int synced = 0x7f0d0101;
        public static int synced_invoice_number = 0x7f0d0102;
        public static int synced_status = 0x7f0d0103;
        public static int syncing = 0x7f0d0104;
        public static int system_logs = 0x7f0d0105;
        public static int tax_id_label_format = 0x7f0d0107;
        public static int tax_id_placeholder = 0x7f0d0108;
        public static int tax_status_label = 0x7f0d0109;
        public static int tax_status_non_vat = 0x7f0d010a;
        public static int tax_status_vat = 0x7f0d010b;
        public static int test_print = 0x7f0d010d;
        public static int total = 0x7f0d0110;
        public static int total_customers_format = 0x7f0d0111;
        public static int type_company = 0x7f0d0112;
        public static int type_individual = 0x7f0d0113;
        public static int unsynced_status = 0x7f0d0114;
        public static int up_to_date_badge = 0x7f0d0115;
        public static int up_to_date_download_hint = 0x7f0d0116;
        public static int up_to_date_msg = 0x7f0d0117;
        public static int up_to_date_title = 0x7f0d0118;
        public static int update = 0x7f0d0119;
        public static int update_available_badge = 0x7f0d011a;
        public static int update_available_msg = 0x7f0d011b;
        public static int update_available_title = 0x7f0d011c;
        public static int update_current_ver = 0x7f0d011d;
        public static int update_latest_ver = 0x7f0d011e;
        public static int update_mandatory_warning = 0x7f0d011f;
        public static int update_min_ver = 0x7f0d0120;
        public static int update_notice_title = 0x7f0d0121;
        public static int user_label = 0x7f0d0122;
        public static int vat_label = 0x7f0d0123;
        public static int version_label = 0x7f0d0124;
        private string() {}
    }

    public static final class style {
        public static int Theme_MyApplication = 0x7f0e010f;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
        private xml() {}
    }
}
