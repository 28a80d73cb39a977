/*
 * Collects constants shared across the app as nested interfaces: server address and status codes,
 * list modes, loading states, request codes, intent, broadcast and preference keys, and shop code
 * values. Several interfaces extend Base, so their strings carry the package prefix and stay
 * distinct from keys used by other apps. User is the one class with behaviour. It keeps the
 * signed-in user's id, phone, short number and balance in static fields shared by the whole
 * process. isLogin tests the id, and logout clears every field.
 */
package com.braledex.douyu.global;

public class Constant {
	public static interface ServerInfo {
		/**
		 * IP is the server's address, set by the system property douyu.server; ADDRESS is IP plus "Api/".
		 */
		String IP = System.getProperty("douyu.server", "https://shop.example/");
		/**
		 * ADDRESS is computed once, when ServerInfo is first initialised, so changing douyu.server
		 * after that point has no effect on either constant.
		 */
		String ADDRESS = IP + "Api/";
		int REQUEST_ERROR = 400;
		int LOGIN_INFO_ERROR = 300;
		int SUCCEED = 200;
		int UPGRADE = 500;
	}

	public static interface ListMode {
		int CHARGE_RECORD = 1;
		int MAKE_MONEY_RECORD = 2;
		int RICH_RANKING = 3;
		int CHILD = 4;
	}

	/**
	 * These values run from 0 to 12 with no duplicates; SUCCEED here is 4, not ServerInfo.SUCCEED
	 * (200), so the two sets must not be mixed in one comparison.
	 */
	public static interface LoadState {
		int START = 0;
		int LOADING = 1;
		int FINISH = 2;
		int FAIL = 3;
		int SUCCEED = 4;
		int ADD_DATA = 5;
		int INIT_DATA = 6;
		int NOT_SDCARD = 7;
		int CANCEL = 8;
		int REFRESH_DATA = 9;
		int NO_DATA = 10;
		int FIRST = 11;
		int ALL = 12;
	}

	/**
	 * The two request codes differ so a result handler can tell a picked gallery image from a
	 * camera capture.
	 */
	public static interface UploadHeadKey extends Base {
		int REQUEST_CODE_PICK_IMAGE = 101;
		int REQUEST_CODE_CAPTURE_CAMERA = 102;
	}

	/**
	 * USER_ID_KEY here ("useridkey") differs from SharedPreferencesKey.USER_ID_KEY
	 * ("user_id_key"), while SELLER_NAME_KEY and SELLER_TYPE_KEY hold the same strings in both
	 * interfaces.
	 */
	public static interface Key extends Base {
		String USER_ID_KEY = PACKAGE + "useridkey";
		String SHOP_ID_KEY = PACKAGE + "Shopidkey";
		String COMMODITY_TYPE_KEY = PACKAGE + "commodity_type";
		String SELLER_TYPE_KEY = PACKAGE + "seller_type_key";
		String FIRST_COMMODITY_KEY = PACKAGE + "first_commodity_key";
		String CATE_ID_KEY = PACKAGE + "cate_id_key";
		String COMMODITY_ITEM_KEY = PACKAGE + "commodity_item_type";
		String SELLER_NAME_KEY = PACKAGE + "seller_name_key";
		String ORDER_ID_KEY = PACKAGE + "order_id_key";
		String ORDER_TID_KEY = PACKAGE + "order_tid_key";
		String ORDER_STATE_KEY = PACKAGE + "order_state_key";
		String PAY_TYPE_KEY = PACKAGE + "pay_type_key";
		/**
		 * The keys below written without PACKAGE have no prefix, unlike the rest of Key.
		 */
		String CAR_UP_POINT_KEY = "caruppointkey";
		String CAR_OFF_POINT_KEY = "caroffpointkey";
		String ORDER_DATA_KEY = "order_data_key";
		String PREVIOUS_NAME = PACKAGE + "pervious_name";
		String START_PRICE="start_price";
		String POST_PRICE="post_price";
		String SHOP_STATE_KEY="shop_state_key";
		String LOAD_URL=PACKAGE+"load_url";
	}

	// 存入到sharedpreferences的key
	public static interface SharedPreferencesKey extends Base {
		String USER_ID_KEY = PACKAGE + "user_id_key";
		String USER_SHORT_KEY = PACKAGE + "user_short_key";
		String AUTO_LOGIN_KEY = PACKAGE + "auto_login_key";
		String SCHOOL_KEY = PACKAGE + "school_key";
		String SELLER_NAME_KEY = PACKAGE + "seller_name_key";
		String SELLER_TYPE_KEY = PACKAGE + "seller_type_key";
		String TID_KEY = PACKAGE + "tid_key";
		String FIRST_OPERATE_KEY = PACKAGE + "frist_operate_key";
		String USER_PHONE_KEY = PACKAGE + "user_phone_key";

	}

	public static interface Money extends Base {

	}

	/**
	 * ACTION is a broadcast action, and the two keys below it name the extras sent with it; the
	 * int codes are separate from the LoadState values.
	 */
	public static interface CountDown extends Base {
		String ACTION = PACKAGE + "countdown_broadcast";
		String COUNT_DOWN_SECONDS = PACKAGE + "countdown_secounds";
		String COUNT_DOWN_STATE = PACKAGE + "countdown_state";
		int COUNT = 120;
		int MULTIPLE = 10;
		int COUNT_DOWN_START = 1;
		int COUNT_DOWN_FINISH = 2;
		int GET_ABLE = 3;
		int GET_UNABLE = 4;
	}

	public static interface ReceiverAction extends Base {
		String COMMODITY_ADD = PACKAGE + "commodity_add";
		String COMMODITY_REDUCE = PACKAGE + "commodity_reduce";
		String CAR_ADD = PACKAGE + "car_add";
		String CAR_REDUCE = PACKAGE + "car_reduce";
		String ORDER_DATA = PACKAGE + "order_data";
		String COMMIT_FINISH = PACKAGE + "commit_finish";
		String LOGIN_SUCCEED = PACKAGE + "login_succeed";
		String LOGOUT_SUCCEED = PACKAGE + "logut_succeed";
		String UPDATE_SHOP = PACKAGE + "update_shop";
		String EVALUATE_COMPLETE=PACKAGE+"evalute_complete";
		String UPDATE_BALANCE=PACKAGE+"update_balance";
		
	}

	/**
	 * Collection, Order flags, Sellertype, State and Pay are string codes compared as text, so
	 * "01" would not equal "1"; Order's state codes PREPARE to CANCEL are ints instead.
	 */
	public static interface Shop extends Base {
		interface Collection {
			String COLLECTED = "1";
			String UNCOLLECT = "0";
		}

		interface Order {
			String COMMENTED = "1";
			String UNCOMMENT = "0";
			int PREPARE = 1;
			int GOING = 2;
			int FINISH = 3;
			int CANCEL = 4;

		}

		/**
		 * NAME is the parameter name, and the other strings are its values; ALL ("0") selects
		 * every seller type.
		 */
		interface Sellertype {
			String ALL = "0";
			String NAME = "sellertype";
			String ONLINE_SHOPPING = "1";
			String CAR_SERVICE = "2";
			String OTHER_SERVICE = "3";

		}

		interface Sorttype {
			String NAME = "sorttype";
			String COMMENT_COUNT = "commentcount";
			String SELL_COUNT = "sellcount";
			String SCORE = "score";

		}

		/**
		 * ALL is "10", set apart from the two real states "1" and "0".
		 */
		interface State {
			String NAME = "sate";
			String OPERATING = "1";
			String REST = "0";
			String ALL = "10";

		}

		interface Pay {
			String ONLINE = "1";
			String OFFLINE = "2";

		}
	}

	public static interface Base {
		/**
		 * Prefix for most keys below, taken from this class's package. For example,
		 * Key.USER_ID_KEY becomes "com.braledex.douyu.global.useridkey". Moving or renaming the
		 * package changes every prefixed key, so values saved under the old SharedPreferences keys
		 * are no longer found.
		 */
		String PACKAGE = Constant.class.getPackage().getName() + ".";
	}

	public static interface PUSH {
		String CHANNEL_ID = "channel_id";
		String USER_ID = "user_id";
		String PUSH_MESSAGE="push_message";
	}

	/**
	 * All fields are static, so every caller in the process sees the same user; nothing here saves
	 * them, and they are lost when the process ends.
	 */
	public static class User implements Base {
		private static String id;
		private static String phone;
		private static String shortnum;
		private static String balance;

		/**
		 * Returns 0f when no balance is set; otherwise it parses the stored string, for example
		 * "12.50" gives 12.5f, and a non-numeric string such as "abc" throws
		 * NumberFormatException.
		 */
		public static float getBalance() {

			return balance == null ? 0f : Float.parseFloat(balance);
		}

		public static void setBalance(String balance) {
			User.balance = balance;
		}

		public static String getId() {
			return id;
		}

		public static void setId(String id) {
			User.id = id;
		}

		public static String getPhone() {
			return phone;
		}

		public static void setPhone(String phone) {
			User.phone = phone;
		}

		public static String getShortnum() {
			return shortnum;
		}

		public static void setShortnum(String shortnum) {
			User.shortnum = shortnum;
		}

		/**
		 * An empty id counts as signed out, the same as null.
		 */
		public static boolean isLogin() {
			return id != null && !id.isEmpty();
		}

		/**
		 * Clears all four fields, so afterwards isLogin is false and getBalance returns 0f.
		 */
		public static void logout() {
			id = null;
			shortnum = null;
			phone = null;
			balance = null;
		}

	}
}
