/*
 * Turns the current event's saved records into a spreadsheet file for a chosen date range and lets
 * the user share it. loadRecords fills mList from stored JSON and gives each record a dotted
 * dateTime; initialization wires the date pickers, the generate button (filter, sort, write
 * through ExcelUtil to filePath) and the export button (shareFile). start and end are shared by
 * dateSelect and the generate handler. filePath must be generated in the same session before
 * export, since initialization deletes any earlier file. Lifecycle counters feed a stored counter
 * that gates exports, and all literals come from decode.
 */
package com.lantetia.skip.tt

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.hysjjwlkj.btsjsapp.R
import com.lantetia.skip.DialogUtil
import com.lantetia.skip.entity.EventModel
import com.lantetia.skip.util.ExcelUtil
import com.lantetia.skip.util.PreferencesUtils
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

open class ExcelActivity : BaseActivity() {
    /**
     * Holds the last value read from preferences; both the export handler and onStart overwrite
     * it, so it carries no state of its own between them.
     */
    private var count = 0
    /**
     * startCount, pauseCount and shareCount count onStart, onPause and shareFile calls on this
     * instance only; they are never reset, and onStart reads all three.
     */
    private var startCount = 0
    private var pauseCount = 0
    private var shareCount = 0
    /**
     * Formatted once when the activity is built, so it stays at the creation day even if the
     * screen stays open past midnight.
     */
    private val nowDate: String =
        SimpleDateFormat(decode(0, 10, 9083), Locale.getDefault()).format(Date(System.currentTimeMillis()))
    val mList = mutableListOf<EventModel>()
    private var filePath = ""
    /**
     * Default lower bound of the range. dateSelect replaces it, and the generate handler filters
     * against this field rather than the button text.
     */
    private var start = decode(10, 20, 7539)
    private var end = nowDate

    private val gson = Gson()

    override fun getLayoutId(): Int {
        return R.layout.activity_excel
    }

    override fun initView() {
        super.initView()
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
        // Runs before initialization so mList already holds the stored records when the generate
        // handler reads it.
        loadRecords()
        initialization()
    }

    private fun initialization() {
        // 选择事件
        (find(R.id.select) as TextView).text = if (MyApplication.CurrentEventTitle.isEmpty()) {
            // Used when no event title is set, so the label is never blank.
            decode(127, 129, 32219)
        } else {
            MyApplication.CurrentEventTitle
        }
        (find(R.id.ll_select) as LinearLayout).setOnClickListener {
            Toast.makeText(this@ExcelActivity, decode(145, 156, 18847), Toast.LENGTH_SHORT).show()
        }
        // 返回
        (find(R.id.iv_back) as ImageView).setOnClickListener { finish() }
        // 创建路径
        filePath = filesDir.absolutePath + File.separator + decode(129, 139, 24025)
        // 开始日期和结束日期
        val startButton = find(com.lxj.xpopup.R.id.start) as TextView
        val endButton = find(com.lxj.xpopup.R.id.end) as TextView
        // Removes any file left from an earlier visit, so export reports no file until generate
        // has run in this session.
        if (isExist(filePath)) {
            delete(filePath)
        }
        startButton.text = start
        endButton.text = end
        startButton.setOnClickListener {
            dateSelect(1)
        }
        endButton.setOnClickListener {
            dateSelect(2)
        }

        // 生成按钮
        (find(R.id.generate) as TextView).setOnClickListener {
            // Equal start and end dates pass this check, so a single-day range is allowed.
            if (isEndBeforeStart(startButton.text.toString(), endButton.text.toString())) {
                Toast.makeText(
                    this@ExcelActivity,
                    decode(180, 193, 20914),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            if (mList.isEmpty()) {
                Toast.makeText(
                    this@ExcelActivity,
                    decode(193, 223, 19063),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            delete(filePath)
            // Keeps records whose dateTime lies in the inclusive range: isOnOrAfter(a, b) is true
            // when a is not earlier than b, so the two calls mean dateTime >= start and end >=
            // dateTime.
            var currlist = mList.filter {
                isOnOrAfter(it.dateTime, start) && isOnOrAfter(end, it.dateTime)
            }.toMutableList()
            val title = arrayOf(
                decode(237, 239, 22099),
                decode(239, 241, 24111),
                decode(241, 245, 31705),
                decode(245, 249, 32038),
                decode(249, 253, 22832),
                decode(253, 255, 17159)
            )
            // mList can be non-empty while no record falls in the range; the same message is shown
            // for both cases.
            if (currlist.isEmpty()) {
                Toast.makeText(this@ExcelActivity, decode(193, 223, 19063), Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            if (currlist.size > 1) {
                // Compares dateTime strings in reverse order. Since loadRecords pads month and day
                // to a fixed width, string order matches date order, e.g. 2023.11.05 sorts before
                // 2023.09.30, giving newest first.
                currlist.sortWith(Comparator { o1, o2 ->
                    compareValues(o2.dateTime, o1.dateTime)
                })
            }
            // Passes the path, a name made of start and end joined by an em dash plus a suffix,
            // and the six header labels above.
            ExcelUtil.initExcel(
                filePath,
                "$start" + "\u2014" + "$end" + decode(255, 259, 21695),
                title
            )
            // The status text changes only when writing reports success; on failure the screen
            // stays as it was.
            if (ExcelUtil.writeObjListToExcel(currlist, filePath, this@ExcelActivity)) {
                (find(R.id.status) as TextView).text =
                    decode(259, 267, 17041)
            }
        }
        (find(R.id.export) as TextView).setOnClickListener {
            if (!isExist(filePath)) {
                Toast.makeText(
                    this@ExcelActivity,
                    decode(273, 282, 32198),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            // Reads a stored counter that onStart raises after a share. Once it reaches 1 and
            // MyApplication.good is false, export shows dialog 3 instead of sharing.
            count = PreferencesUtils.getInt(
                this@ExcelActivity,
                decode(282, 288, 18846),
                0
            )
            if (count >= 1
                && !MyApplication.good
            ) {
                DialogUtil.show(this@ExcelActivity, 3)
            } else {
                shareFile(this@ExcelActivity, filePath)
            }
        }

    }

    /**
     * 对比开始和结束时间
     * 开始时间大的时候，返回true
     */
    fun isEndBeforeStart(startTime: String, endTime: String): Boolean {
        // Both strings must match the decoded pattern; SimpleDateFormat.parse throws
        // ParseException otherwise, which this method does not catch.
        val mFormatter = SimpleDateFormat(decode(304, 314, -18626), Locale.getDefault())
        val dateStart: Date = mFormatter.parse(startTime)
        val dateEnd: Date = mFormatter.parse(endTime)
        return dateEnd.time < dateStart.time
    }

    /**
     * 对比两个时间
     * @return endTime 不晚于 startTime 时返回true
     */
    fun isOnOrAfter(startTime: String, endTime: String): Boolean {
        val mFormatter = SimpleDateFormat(decode(330, 340, -20792), Locale.getDefault())
        val dateStart: Date = mFormatter.parse(startTime)
        val dateEnd: Date = mFormatter.parse(endTime)
        // Returns true when endTime is the same instant as or earlier than startTime, i.e. the
        // first argument is on or after the second.
        return dateEnd.time <= dateStart.time
    }

    /**
     * 内部选择日期方法
     */
    private fun dateSelect(type: Int) {
        val calendar = Calendar.getInstance()
        // The dialog opens on today's date, and the callback writes the chosen date into start or
        // end according to type.
        val pick = DatePickerDialog.newInstance(
            { view, year, monthOfYear, dayOfMonth ->
                var monthStr = (monthOfYear + 1).toString()
                if (monthStr.length == 1) {
                    monthStr = decode(59, 60, 28175) + monthStr
                }
                var dayStr = dayOfMonth.toString()
                if (dayStr.length == 1) {
                    dayStr = decode(59, 60, 28175) + dayStr
                }
                // Type 1 sets start and 2 sets end; any other value leaves both unchanged. Field
                // and button text are updated together so the filter and the check in the generate
                // handler see the same dates.
                when (type) {
                    1 -> {
                        start = "$year.$monthStr.$dayStr"
                        (find(com.lxj.xpopup.R.id.start) as TextView).text = start
                    }
                    2 -> {
                        end = "$year.$monthStr.$dayStr"
                        (find(com.lxj.xpopup.R.id.end) as TextView).text = end
                    }
                }

            },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        )
        pick.version = DatePickerDialog.Version.VERSION_2
        // Limits choices to today or earlier.
        pick.maxDate = calendar
        pick.setAccentColor(decode(20, 27, 180))
        pick.setTitle(decode(27, 33, 1653))
        pick.setOkText(decode(33, 35, 4235))
        pick.setCancelText(decode(35, 37, 5764))
        pick.show(supportFragmentManager, decode(37, 53, 13520))
    }

    /**
     * 检查文件是否存在
     */
    private fun isExist(path: String): Boolean {
        // An empty path counts as missing without touching the file system.
        if (path.isEmpty()) return false
        return File(path).exists()
    }

    /**
     * 删除文件
     */
    private fun delete(path: String) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    /*
    * 分享文件
    */
    open fun shareFile(
        context: Context,
        fileName: String
    ) {

        val file = File(fileName)
        if (file.exists()) {
            // Builds a send intent whose extra carries the file Uri. From Android N a FileProvider
            // content Uri is used, because plain file Uris cannot be handed to other apps there.
            val intent = Intent(
                decode(353, 379, -16766)
            ).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //设置共享的文件
                    putExtra(
                        decode(379, 406, -28167),
                        FileProvider.getUriForFile(
                            context,
                            decode(406, 441, -17324),
                            file
                        )
                    )//与fileprovider中的authorities属性一致
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    //设置共享的文件
                    putExtra(decode(379, 406, -28167), Uri.fromFile(file))
                }
                type = decode(441, 465, -19044)
                // Assigning flags replaces every flag added above, including the read grant, so
                // the next line adds the read grant again; moving it above this assignment would
                // drop the grant.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(
                Intent.createChooser(
                    intent,
                    decode(465, 473, -23454)
                )
            )
        } else {
            Toast.makeText(
                context,
                decode(473, 480, -27164),
                Toast.LENGTH_SHORT
            ).show()
        }
        // Counted even when the file is missing and nothing was shared; onStart relies on this
        // counter.
        shareCount++
    }

    private fun loadRecords(
    ) {
        // The stored JSON string is read twice, once to test for emptiness and once to parse it;
        // an empty or absent value leaves mList empty.
        if (!TextUtils.isEmpty(
                PreferencesUtils.getString(
                    context,
                    MyApplication.CurrentEventKey,
                    ""
                )
            )
        ) {
            // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
            // build EventModel objects instead of generic maps.
            mList.addAll(
                gson.fromJson<MutableList<EventModel>>(
                    PreferencesUtils.getString(
                        context,
                        MyApplication.CurrentEventKey,
                        ""
                    ), object : TypeToken<MutableList<EventModel>>() {}.type
                )
            )
        }
        for (bean in mList) {
            // dateTime is rebuilt from dateYear, dateMonth and dateDay so every record has the
            // same padded dotted shape that dateSelect produces, which the range filter and the
            // sort both depend on.
            bean.dateTime = "${bean.dateYear}.${unitFormat(bean.dateMonth.toString())}.${
                unitFormat(
                    bean.dateDay.toString()
                )
            }"
        }
    }

    open fun unitFormat(i: String): String {
        // Only a one-character value gets the prefix; e.g. "7" gets it and "12" is returned
        // unchanged.
        return when (i.length) {
            1 -> decode(481, 482, -26389) + i
            else -> i
        }
    }

    override fun onStart() {
        startCount++
        super.onStart()
        // True after a share was started and the activity was paused and started again, as when
        // returning from the chooser. The conditions stay true, so the stored counter rises on
        // every later onStart too.
        if (startCount >= 2 && pauseCount >= 1 && shareCount >= 1
        ) {
            count = PreferencesUtils.getInt(
                this@ExcelActivity,
                decode(340, 346, -32708),
                0
            ).inc()
            PreferencesUtils.putInt(
                this@ExcelActivity,
                decode(340, 346, -32708),
                count
            )
        }
    }

    override fun onPause() {
        pauseCount++
        super.onPause()
    }

    companion object {
        /**
         * XOR-masked character table; decode reads slices of it for every literal this activity
         * uses.
         */
        private val encoded = shortArrayOf(8962, 8962, 8962, 8962, 9045, 9014, 9014, 9045, 8991, 8991, 7489, 7491, 7489, 7490,
            7517, 7491, 7490, 7517, 7491, 7490, 151, 128, 247, 141, 245, 242, 246, -27012, 25756, 18549, 18527, 25488,
            24938, 26853, 19217, 17746, 31500, 13460, 13489, 13476, 13493, 13472, 13497, 13491, 13499, 13493, 13474,
            13492, 13497, 13489, 13500, 13503, 13495, 31110, 31130, 31131, 31105, 31190, 31170, 28223, 25254, 25266,
            25262, 25263, 25327, 25255, 25267, 25262, 25260, 25227, 25266, 25262, 25263, 25321, 25291, 25313, 25313,
            25313, 25313, 25313, 25313, 25313, 25313, 25313, 17127, 25274, 25276, 25327, 25269, 25272, 25265, 25252,
            25291, 25313, 25313, 25313, 25313, 25313, 25313, 25313, 25313, 25313, 25313, 25313, 25313, 25313, 25313,
            25313, 25313, 25320, 32108, 32090, 32093, 32093, 32074, 32065, 32091, 32106, 32089, 32074, 32065, 32091,
            32123, 32070, 32091, 32067, 32074, -4056, 808, 16328, 11101, -11767, 3953, -10647, 652, 24055, 23969, 23989,
            23978, 32362, 32374, 32375, 32365, 32314, 32302, -14773, 8001, 1956, -11798, 6768, 1914, 12139, 11430,
            13796, 7092, -18786, 31590, 31610, 31611, 31585, 31542, 31522, 17582, 17586, 17587, 17577, 17662, 17642,
            22915, 22943, 22942, 22916, 22995, 22983, 31043, 31071, 31070, 31044, 30995, 30983, 12129, 14061, 13380,
            -15290, 8127, -11953, 3517, 7996, 3762, 2169, 13380, -15290, -20813, 5412, 6202, 12178, 11624, -13964, 7299,
            7154, 12183, 12039, 10521, -19077, -16000, 12825, 1450, 10295, -9602, 15603, 12178, 11624, -13964, 7299,
            7154, 11646, 12039, 10521, 7162, 16232, 10343, 7760, -19082, 21947, 21926, 22012, 21942, 21939, 21926,
            21943, 21894, 21947, 21951, 21943, 23519, 23508, 23518, 13238, 12620, 15321, -13349, -3063, 10609, 1954,
            11346, -3338, 12174, 5639, 6230, -10528, 2968, 15558, -13233, 6656, 12271, -9361, 1559, 10848, -8418, 7618,
            4316, 12327, 8848, -17013, 8035, 14222, 8321, 17127, 17147, 17146, 17120, 17079, 17059, -2511, 2265, 8150,
            13197, 10696, 11339, 9786, 11324, -32057, 18939, 18918, 18926, 18929, 18924, 18922, -26028, -26029, -26042,
            -26027, -26029, -25997, -26034, -26038, -26046, -21733, -21744, -21734, -21718, -21737, -21741, -21733,
            -18617, -18617, -18617, -18617, -18672, -18573, -18573, -18672, -18598, -18598, -19787, -19790, -19801,
            -19788, -19790, -19822, -19793, -19797, -19805, -16723, -16730, -16724, -16740, -16735, -16731, -16723,
            -20815, -20815, -20815, -20815, -20762, -20859, -20859, -20762, -20820, -20820, -32679, -32700, -32692,
            -32685, -32690, -32696, -27802, -27798, -27797, -27791, -27808, -27779, -27791, -16669, -16660, -16666,
            -16656, -16659, -16661, -16666, -16724, -16661, -16660, -16650, -16665, -16660, -16650, -16724, -16669,
            -16671, -16650, -16661, -16659, -16660, -16724, -16687, -16697, -16692, -16698, -28264, -28265, -28259,
            -28277, -28266, -28272, -28259, -28201, -28272, -28265, -28275, -28260, -28265, -28275, -28201, -28260,
            -28287, -28275, -28277, -28264, -28201, -28246, -28243, -28245, -28228, -28232, -28236, -17353, -17349,
            -17351, -17286, -17371, -17347, -17363, -17347, -17350, -17370, -17375, -17355, -17350, -17346, -17347,
            -17355, -17350, -17286, -17369, -17345, -17347, -17372, -17286, -17358, -17347, -17352, -17359, -17372,
            -17370, -17349, -17374, -17347, -17360, -17359, -17370, -18947, -18964, -18964, -18960, -18955, -18945,
            -18947, -18968, -18955, -18957, -18958, -19021, -18966, -18958, -18952, -19022, -18959, -18961, -19023,
            -18951, -18972, -18945, -18951, -18960, -98, -2664, -23513, -23526, -23551, -23545, -23538, 9617, -14366,
            -9393, -3997, -9454, -9239, -12612, -15668, -25160, -26405)

        // 按区间取出并解码内置字符串
        private fun decode(from: Int, to: Int, key: Int): String {
            // Result length is to minus from; each character is the table entry XORed with key,
            // keeping the low 16 bits, so decode(59, 60, k) yields exactly one character.
            val chars = CharArray(to - from)
            for (index in 0 until to - from) {
                chars[index] = (encoded[from + index].toInt() xor key).toChar()
            }
            return String(chars)
        }
    }
}
