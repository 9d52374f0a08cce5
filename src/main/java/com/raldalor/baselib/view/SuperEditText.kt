/*
 * Builds a single-line input row in code: an outer RelativeLayout holding an inner row, an
 * optional bottom divider, an optional left view (area text or icon), an EditText, and an optional
 * right control (clear button, password toggle or code button). The constructor reads the
 * SuperEditText attributes first. It then builds the container, then the left and right views,
 * then the EditText, whose layout rules refer to their ids, and finally a regex rule chosen by
 * setRegexType. The view is also its own InputFilter: setRegex stores a Pattern and appends this
 * object to the EditText filters, so every edit is checked against the full resulting text. Clicks
 * on the area text and the code button go to an OnItemClickListener with ACTION_ codes, and public
 * helpers read, validate and set the text and show or hide the keyboard.
 */
package com.raldalor.baselib.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Checkable
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.raldalor.baselib.R
import com.raldalor.baselib.ext.lastClickTime
import java.util.regex.Pattern

/**
 * @ Description: 自定义封装的输入框
 * 可通过属性自定义的内容包括:
 * 背景色:setBackgroundColor
 * 高度:setHeight
 * 是否显示底部线:setShowBottomLine
 * 左边按钮的类型:setLeftType (区域:[TYPE_LEFT_AREA]，手机号图标:[TYPE_LEFT_IMG_PHONE],验证码图标:[TYPE_LEFT_IMG_CODE])
 * 手机号区域默认文本(ps:有需求带区域码修改此属性):setAreaNormal
 * 手机号区域文本颜色:setAreaTextColor
 * 手机号区域文本大小:setAreaTextSize
 * 输入框hint:setInputHint
 * 输入为空时Toast的提示语:setEmptyHint
 * 右边按钮的类型:setRightType (编辑框清除按钮:[TYPE_RIGHT_DEL],显示密码开关:[TYPE_RIGHT_EYE],获取短信验证码:[TYPE_RIGHT_CODE])
 * EditText限制规则:setRegexType (手机号:1,汉字:2,英文字母:3,正整数:4,姓名:5,非空白字符:6,邮箱输入:7,数字输入:8,密码输入:9)
 * @ Note    : SuperEditText.
 */
class SuperEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), InputFilter {

    /**
     * 是否显示底部线
     */
    private var isShowBottomLine = true

    /**
     * 底部线的高度
     */
    private val LINE_HEIGHT: Int by lazy { Math.max(1, SizeUtils.dp2px(0.4f)) }

    /**
     * 底部线的颜色
     */
    private var mBottomLineColor = Color.parseColor("#dddddd")

    /**
     * ViewMain的背景颜色
     */
    private var mBackgroundColor = Color.parseColor("#ffffff")
    /**
     * RootView的高度
     */
    private var mRootH = SizeUtils.dp2px(66f)
    /**
     * 默认的字体的大小24dp
     */
    private val mDefTextSize: Int by lazy { SizeUtils.dp2px(24f) }
    /**
     * 默认的字体的颜色
     */
    private val mDefTextColor: Int by lazy { resources.getColor(R.color.color_text_normal) }
    /**
     * "区域"布局的默认文本
     */
    private var mAreaNormal: String = "+86"
    /**
     * "区域"布局的文本颜色
     */
    private var mAreaTextColor = mDefTextColor
    /**
     * "区域"布局的文本大小
     */
    private var mAreaTextSize = mDefTextSize
    /**
     * "区域"布局右边的下拉图标
     */
    private val mAreaRightDrawable = R.mipmap.btn_np_down
    /**
     * 空文本提示语
     */
    private var mEmptyHint: String = ""
    /**
     * EditText的辅助语
     */
    private var mEtHint: String = ""
    /**
     * 控制左边的UI
     */
    private var mLeftType = 0
    /**
     * 控制右边的UI
     */
    private var mRightType = 0
    /**
     * 控制EditText的规则
     */
    private var regexType = 0

    /**
     * 标准Padding3
     */
    private val PADDING_3: Int by lazy { SizeUtils.dp2px(3f) }
    /**
     * 标准Padding5
     */
    private val PADDING_5: Int by lazy { SizeUtils.dp2px(5f) }
    /**
     * 标准Padding10
     */
    private val PADDING_10: Int by lazy { SizeUtils.dp2px(10f) }
    /**
     * 相对布局的Main
     */
    private lateinit var mViewMain: RelativeLayout
    /**
     * 左边的视图
     */
    private var leftTvArea: View? = null

    /**
     * 右边的删除或密码显示按钮
     */
    private var mBtnDelOrEye: AppCompatImageView? = null

    /**
     * 右边短信验证码按钮
     */
    private var mBtnCode: AppCompatTextView? = null
    /**
     * 密码显示开关对应的显示和隐藏图标
     */
    private var rightEyeCloseResource: Int = R.mipmap.ic_eye_close
    /**
     * The eye button starts on rightEyeCloseResource and swaps between the two icons on each
     * accepted click.
     */
    private var rightEyeOpenResource: Int = R.mipmap.ic_eye_open

    /**
     * Set by initEditText during construction and always reached through ?., so a call that runs
     * while it is still null does nothing.
     */
    private var mEditText: AppCompatEditText? = null
    /**
     * 正则表达式
     */
    private var mPattern: Pattern? = null


    /**
     * Order matters: all attributes are read before any view is built. initGlobalViews must run
     * first because the later builders add children to the lateinit mViewMain, and recycle
     * releases the TypedArray once the values are copied.
     */
    init {
        // attributes
        val array = context.obtainStyledAttributes(attrs, R.styleable.SuperEditText, defStyleAttr, 0)
        mBackgroundColor = array.getColor(R.styleable.SuperEditText_setBackgroundColor, mBackgroundColor)
        // getDimension returns pixels as a float; the fallback is the 66dp default already
        // converted to pixels, and the result is truncated to Int.
        mRootH = array.getDimension(R.styleable.SuperEditText_setHeight, mRootH.toFloat()).toInt()
        isShowBottomLine = array.getBoolean(R.styleable.SuperEditText_setShowBottomLine, true)
        // The left and right types are compared with the TYPE_LEFT_ and TYPE_RIGHT_ constants in
        // the companion, so the attribute values must use those same ints.
        mLeftType = array.getInt(R.styleable.SuperEditText_setLeftType, TYPE_LEFT_NONE)
        // A missing area string falls back to "+86", while the missing hints below fall back to
        // empty strings, which canNext treats as "show no toast".
        mAreaNormal = array.getString(R.styleable.SuperEditText_setAreaNormal) ?: mAreaNormal
        mAreaTextColor = array.getColor(R.styleable.SuperEditText_setAreaTextColor, mAreaTextColor)
        mAreaTextSize = array.getDimension(R.styleable.SuperEditText_setAreaTextSize, mAreaTextSize.toFloat()).toInt()
        mEtHint = array.getString(R.styleable.SuperEditText_setInputHint) ?: ""
        mEmptyHint = array.getString(R.styleable.SuperEditText_setEmptyHint) ?: ""
        mRightType = array.getInt(R.styleable.SuperEditText_setRightType, TYPE_RIGHT_NONE)
        // 0 matches no branch in setRegexByAttrs, so input stays unrestricted.
        regexType = array.getInt(R.styleable.SuperEditText_setRegexType, 0)
        array.recycle()

        initGlobalViews(context)
        initMainViews(context)

    }


    /**
     * The side views are created before the EditText because its layout params look up their
     * generated ids. setRegexByAttrs comes last because addFilters only attaches the filter once
     * mEditText exists.
     */
    private fun initMainViews(context: Context) {
        if (mLeftType != TYPE_LEFT_NONE) initLeftViews(context)
        if (mRightType != TYPE_RIGHT_NONE) initRightViews(context)
        initEditText(context)

        setRegexByAttrs()
    }

    /**
     * Each branch creates one control, pins it to the end of mViewMain and stores it in
     * mBtnDelOrEye or mBtnCode, so getRightResId can report its id.
     */
    private fun initRightViews(context: Context) {
        when (mRightType) {
            TYPE_RIGHT_DEL -> {
                AppCompatImageView(context).apply {
                    id = View.generateViewId()
                    background = resources.getDrawable(R.drawable.ripple_gray_alpha)
                    setImageResource(R.mipmap.btn_login_cleanin)
                    // Starts hidden; the TextWatcher in initEditText shows it once the text is not
                    // empty.
                    visibility = View.GONE
                    setOnClickListener {
                        //800ms内的重复点击不处理
                        val currentTime = System.currentTimeMillis()
                        // A click is acted on only if more than 800 ms have passed since the
                        // stored lastClickTime. For example, after a click handled at 1000 ms, a
                        // click at 1500 ms is ignored. The same gate appears in each click
                        // listener here.
                        if (currentTime - lastClickTime > 800L || this is Checkable) {
                            lastClickTime = currentTime

                            mEditText?.apply {
                                // Clearing fires afterTextChanged, which hides this button again.
                                setText("")
                            }

                        }
                    }
                    mBtnDelOrEye = this
                    mViewMain.addView(mBtnDelOrEye, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                        addRule(ALIGN_PARENT_END)
                        addRule(CENTER_VERTICAL)
                    })
                }

            }
            TYPE_RIGHT_EYE -> {
                AppCompatImageView(context).apply {
                    id = View.generateViewId()
                    background = resources.getDrawable(R.drawable.ripple_gray_alpha)
                    // Starts on the closed-eye icon whatever the current inputType is.
                    setImageResource(rightEyeCloseResource)
                    setOnClickListener {
                        //800ms内的重复点击不处理
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - lastClickTime > 800L || this is Checkable) {
                            lastClickTime = currentTime

                            LogUtils.i("点击了")
                            mEditText?.apply {
                                // Any inputType other than exactly the visible-password
                                // combination counts as hidden, so a click from that state always
                                // reveals the text. setImageResource here resolves to the
                                // enclosing image view because the EditText receiver has no such
                                // method.
                                if (inputType != InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                    setImageResource(rightEyeOpenResource)
                                } else {
                                    inputType =
                                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                                    setImageResource(rightEyeCloseResource)
                                }
                                //切换后将EditText光标置于结尾
                                val hasText = text.toString().isNotEmpty()
                                // For example, "abc" gives setSelection(3); empty text skips the
                                // call.
                                if (hasText) setSelection(text.toString().length)

                            }

                        }
                    }
                    mBtnDelOrEye = this
                    mViewMain.addView(mBtnDelOrEye, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                        addRule(ALIGN_PARENT_END)
                        addRule(CENTER_VERTICAL)
                    })
                }
            }

            TYPE_RIGHT_CODE -> {
                AppCompatTextView(context).apply {
                    id = View.generateViewId()
                    text = context.resources.getString(R.string.str_get_code)
                    setTextColor(Color.parseColor("#ffffff"))
                    // The size is given in raw pixels, so 16dp is converted first.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(16f).toFloat())
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    isSingleLine = true
                    setPadding(PADDING_5, PADDING_3, PADDING_5, PADDING_3)
                    background = resources.getDrawable(R.drawable.selector_normal_blue_press_gray_5)
                    setOnClickListener {
                        //800ms内的重复点击不处理
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - lastClickTime > 800L || this is Checkable) {
                            lastClickTime = currentTime
                            // The button only reports the click with ACTION_RIGHT_CODE and a null
                            // extra; nothing else in this class reacts to it.
                            listener?.onClicked(this, ACTION_RIGHT_CODE, null)
                        }
                    }
                    mBtnCode = this
                    mViewMain.addView(mBtnCode, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        addRule(ALIGN_PARENT_END)
                        addRule(CENTER_VERTICAL)
                    })
                }

            }
            else -> {
            }
        }
    }

    /**
     * Builds the single-line field with a transparent background and the Done action, wires the
     * TextWatcher and places the field between the side views.
     */
    private fun initEditText(context: Context) {
        AppCompatEditText(context).apply {
            setBackgroundColor(Color.TRANSPARENT)

            gravity = Gravity.START or Gravity.CENTER_VERTICAL

            hint = mEtHint
            setTextColor(Color.parseColor("#666666"))
            setHintTextColor(Color.parseColor("#999999"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefTextSize.toFloat())
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
            imeOptions = EditorInfo.IME_ACTION_DONE

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        //处理删除按钮的显示和隐藏
                        if (mRightType == TYPE_RIGHT_DEL) {
                            // Visibility follows the raw, untrimmed text, so spaces alone show the
                            // button even though etStr would then be empty.
                            mBtnDelOrEye?.visibility = if (TextUtils.isEmpty(s.toString())) View.GONE else View.VISIBLE
                        }
                    }

                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            mEditText = this
            // A MATCH_PARENT width combined with END_OF and START_OF stretches the field across
            // the space between the side views; with neither present it fills the row.
            mViewMain.addView(mEditText, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                val leftId = getLeftResId()
                //如果左边存在view则取leftId,否则取自身的start
                if (leftId != NO_ID) {
                    // The 10dp gap is added only when a left view exists.
                    marginStart = PADDING_10
                    addRule(END_OF, leftId)
                }
                //右边有按钮则添加start_of
                val rightId = getRightResId()
                if (rightId != NO_ID) addRule(START_OF, rightId)

            })


        }
    }

    /**
     * All branches share one LayoutParams aligned to the start, and only one branch runs, so it is
     * used once. TYPE_LEFT_CUSTOM has no branch, so it creates no left view.
     */
    private fun initLeftViews(context: Context) {
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(ALIGN_PARENT_START)
            addRule(CENTER_VERTICAL)
        }
        when (mLeftType) {
            TYPE_LEFT_AREA -> {
                AppCompatTextView(context).apply {
                    id = View.generateViewId()
                    text = mAreaNormal
                    setTextColor(mAreaTextColor)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, mAreaTextSize.toFloat())
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    isSingleLine = true
                    background = resources.getDrawable(R.drawable.ripple_gray_alpha)

                    compoundDrawablePadding = SizeUtils.dp2px(5f)
                    setOnClickListener {
                        //800ms内的重复点击不处理
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - lastClickTime > 800L || this is Checkable) {
                            lastClickTime = currentTime
                            // Only reports the click with ACTION_LEFT_AREA and a null extra; this
                            // class never changes the area text after creating it.
                            listener?.onClicked(this, ACTION_LEFT_AREA, null)
                        }
                    }
                    // The drop-down arrow sits on the end side, 5dp from the text through
                    // compoundDrawablePadding.
                    setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, mAreaRightDrawable, 0)

                    leftTvArea = this
                    mViewMain.addView(leftTvArea, layoutParams)
                }

            }
            TYPE_LEFT_IMG_PHONE -> {
                AppCompatImageView(context).apply {
                    id = View.generateViewId()
                    setImageResource(R.mipmap.userlogin)

                    leftTvArea = this
                    mViewMain.addView(leftTvArea, layoutParams)
                }
            }
            TYPE_LEFT_IMG_CODE -> {
                AppCompatImageView(context).apply {
                    id = View.generateViewId()
                    setImageResource(R.mipmap.userpwd)

                    leftTvArea = this
                    mViewMain.addView(leftTvArea, layoutParams)
                }
            }

            else -> {
            }
        }

    }

    /**
     * Sets this view to full width and wrap height, adds the inner row at the top and, if enabled,
     * a divider below it.
     */
    private fun initGlobalViews(context: Context) {
        //1. 全局根布局的宽高设置
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // region 2.相对布局main
        mViewMain = RelativeLayout(context).apply {
            id = View.generateViewId()
            setBackgroundColor(mBackgroundColor)
        }
        // When the divider is shown, its height is taken out of the row so the total stays mRootH.
        // For example, a 198 px row with a 1 px line becomes 197 + 1.
        this.addView(mViewMain, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRootH).apply {
            addRule(ALIGN_PARENT_TOP)
            //如果显示底部线(是则要开始扣除，为了不影响整体高度
            height = if (isShowBottomLine) mRootH - LINE_HEIGHT else mRootH
        })
        // endregion
        /**
         * 底部线的添加
         */
        if (isShowBottomLine) {
            // The divider is anchored BELOW mViewMain by id, which is why the row gets a generated
            // id. LINE_HEIGHT is at least 1 px through Math.max, so the line stays visible if
            // 0.4dp converts to 0.
            this.addView(View(context).apply { setBackgroundColor(mBottomLineColor) },
                    LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LINE_HEIGHT).apply {
                        addRule(BELOW, mViewMain.id)
                    })
        }
    }

    // region 自定义的点击事件监听接口
    interface OnItemClickListener {
        /**
         * v is the clicked child view and action is ACTION_LEFT_AREA or ACTION_RIGHT_CODE; both
         * callers in this class pass null for extra.
         */
        fun onClicked(v: View, action: Int, extra: String?)
    }

    private var listener: OnItemClickListener? = null

    /**
     * Passing null removes the listener; clicks are then still debounced but reach no one.
     */
    fun setListener(listener: OnItemClickListener?) {
        this@SuperEditText.listener = listener
    }
    // endregion

    // region 接口属性方法
    /**
     * 是否检验通过
     * @return true:通过，false:未通过
     */
    fun canNext(): Boolean {
        // Only the emptiness of the trimmed text is checked, so whitespace-only input fails; the
        // toast appears only when setEmptyHint was given.
        if (etStr.isEmpty()) {
            if (mEmptyHint.isNotEmpty()) ToastUtils.showLong(mEmptyHint)
            return false
        }
        return true
    }

    /**
     * 获取输入框的文本
     */
    val etStr: String
        get() = mEditText?.let { it.text.toString().trim() } ?: ""

    /**
     * 检测手机号是否合法
     * @return true [etStr] 是可以的
     */
    fun isPhone(): Boolean {
        // Checks the trimmed text with the library's exact mobile check. A partial number such as
        // "138" gets past the REGEX_MOBILE filter, so this is a separate, whole-value check.
        // Failure always shows the fixed toast.
        if (RegexUtils.isMobileExact(etStr)) {
            return true
        } else {
            ToastUtils.showLong("请输入正确的手机号码")
            return false
        }
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        mEditText?.let {
            // Does nothing unless the field has focus; focus is cleared after the keyboard is
            // hidden.
            if (it.isFocused) {
                KeyboardUtils.hideSoftInput(it)
                it.clearFocus()
            }
        }
    }

    /**
     * 显示键盘
     */
    fun showKeyboard() {
        mEditText?.let {
            // Focus is requested first so the soft keyboard has a target view.
            it.requestFocus()
            KeyboardUtils.showSoftInput(it)
        }
    }


    /**
     * 设置输入框的文本内容
     * @param input 内容
     */
    fun setInputStr(input: String) {
        // setText runs the EditText's InputFilters, so with a pattern set, text that fails the
        // pattern is replaced by an empty string. For example, "abc" under REGEX_MOBILE leaves the
        // field empty.
        mEditText?.setText(input)
    }

    /**
     * 获取左边容器的id
     * @return -1 左边没有容器，否则则返回容器id
     */
    private fun getLeftResId(): Int {
        // Returns NO_ID (-1) for TYPE_LEFT_NONE and TYPE_LEFT_CUSTOM, and also when the view was
        // never created.
        when (mLeftType) {
            TYPE_LEFT_AREA, TYPE_LEFT_IMG_CODE, TYPE_LEFT_IMG_PHONE -> {
                return leftTvArea?.id ?: NO_ID
            }
            else -> return NO_ID
        }
    }

    /**
     * 获取右边容器的id
     * @return -1 右边没有容器，否则则返回容器id
     */
    private fun getRightResId(): Int {
        // Both the clear and the eye types share mBtnDelOrEye; any other type yields NO_ID.
        when (mRightType) {
            TYPE_RIGHT_DEL, TYPE_RIGHT_EYE -> {
                return mBtnDelOrEye?.id ?: NO_ID
            }
            TYPE_RIGHT_CODE -> {
                return mBtnCode?.id ?: NO_ID
            }
        }
        return NO_ID
    }


    /**
     * 非Xml可以直接通过这个进行设置正则表达式进行校验
     * ps:建议使用xml进行控制regex
     */
    fun setRegex(regex: String) {
        // An empty regex is ignored and leaves any earlier pattern in place. Pattern.compile
        // throws PatternSyntaxException on invalid syntax before any filter is added.
        if (regex.isEmpty()) return

        mPattern = Pattern.compile(regex)
        addFilters(this)
    }

    /**
     * 根据属性配置的regexType设置默认的配置的正则表达式，根据需求添加
     */
    private fun setRegexByAttrs() {
        // Cases 1–6 set a pattern, and some of them also set an inputType. Cases 7–9 only change
        // the inputType and add no filter; values outside 1–9 do nothing.
        when (regexType) {
            //手机号
            1 -> {
                setRegex(REGEX_MOBILE)
                // The number class keeps the keyboard numeric, while REGEX_MOBILE limits the first
                // digit and the length.
                mEditText?.inputType = InputType.TYPE_CLASS_NUMBER
            }
            //汉字
            2 -> {
                setRegex(REGEX_CHINESE)
            }
            //纯英文字母
            3 -> {
                setRegex(REGEX_ENGLISH)
            }
            //不以0开头的正整数
            4 -> {
                setRegex(REGEX_COUNT)
            }
            //姓名(汉字/英文/数字)
            5 -> {
                setRegex(REGEX_NAME)
                //输入类型泛用
                mEditText?.inputType = InputType.TYPE_CLASS_TEXT
            }
            //非空白字符(\S+)
            6 -> {
                setRegex(REGEX_NONNULL)
            }
            //邮箱输入类型
            7 -> {
                mEditText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            //数字输入类型
            8 -> {
                mEditText?.inputType = InputType.TYPE_CLASS_NUMBER
            }
            //密码输入(隐藏)
            9 -> {
                mEditText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }

    }

    /**
     * 将过滤器追加到输入框原有的过滤器之后
     */
    private fun addFilters(filter: InputFilter?) {
        // Copies the existing filters into an array one longer and puts the new one last. Filters
        // run in array order, so this regex check sees the output of the earlier ones.
        if (filter != null) {
            mEditText?.let {
                //获得AppCompatEditText的原有过滤器
                val origFilters = it.filters

                //根据原有过滤器的数量确定新的过滤器数组，新的过滤器放在最后
                val newFilters: Array<InputFilter?> = if (origFilters.isNotEmpty()) {
                    arrayOfNulls<InputFilter>(origFilters.size + 1).also { array ->
                        System.arraycopy(origFilters, 0, array, 0, origFilters.size)
                        array[origFilters.size] = filter
                    }
                } else
                    arrayOf<InputFilter?>(filter)

                //将新的过滤器设置
                mEditText?.filters = newFilters
            }
        }
    }

    /**
     * 根据正则进行过滤
     * [source]：是输入的字符串
     * [dstart] [dend]是原字符串中被替换的区间
     */
    override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
    ): CharSequence? {
        // The full text after the edit is the text before the cursor, then source, then the rest
        // from dend onward. For example, dest "135" with "8" typed at the end gives
        // dstart=dend=3 and output "1358". Deleting the "3" gives dstart=1, dend=2, source "" and
        // output "15".
        return if (mPattern != null) {
            //光标前的原文本
            val prefix = dest.toString().substring(0, dstart)
            //输入后完整的文本
            val output = prefix + source + dest.toString().substring(dend)
            /**
             * 判断是否符合设置的规则
             * dstart > dend - 1:没有替换原文本，即插入的字符串
             * 否则说明是替换或删除原文本
             */
            if (dstart > dend - 1) {
                // 如果非法则返回空字符串，不让输入
                if (!mPattern!!.matcher(output).matches())
                    // Pure insertion (dstart == dend): if the result fails the whole-string match,
                    // returning "" refuses the typed text. For example, under REGEX_MOBILE, typing
                    // a twelfth digit after an 11-digit number fails \d{0,10}, so nothing is
                    // inserted.
                    return ""
            } else {
                // 如果非法则保留被替换的原文本，不让修改，不提示
                if (!mPattern!!.matcher(output).matches() && "" != output) {
                    // Replacement or deletion: returning the replaced slice puts the old
                    // characters back, so the edit has no effect. For example, under REGEX_COUNT,
                    // deleting the "1" of "105" gives "05", which fails, so "1" is returned. An
                    // empty result is accepted, so this filter lets the field be cleared.
                    return dest.toString().substring(dstart, dend)
                }
            }
            source
        } else {
            // With no pattern every edit is accepted; this is the state for regexType 0 and 7–9.
            source
        }
    }
    // endregion

    companion object {
        /**
         * Action codes passed as the second argument of OnItemClickListener.onClicked.
         */
        const val ACTION_LEFT_AREA = 0
        const val ACTION_RIGHT_CODE = 1
        /**
         * Each pattern must match the entire resulting text through matches(). The ones ending in
         * * accept an empty field, while REGEX_COUNT, REGEX_MOBILE and REGEX_NONNULL need at least
         * one character; the filter still allows clearing by deletion.
         */
        const val REGEX_CHINESE = "[\\u4e00-\\u9fa5]*"
        const val REGEX_COUNT = "[1-9]\\d*"
        const val REGEX_ENGLISH = "[a-zA-Z]*"
        /**
         * Accepts "1" followed by up to ten digits, so every prefix of an 11-digit number starting
         * with 1 can be typed, while a first digit of "2" is refused.
         */
        const val REGEX_MOBILE = "[1]\\d{0,10}"
        const val REGEX_NAME = "[[\\u4e00-\\u9fa5]|[a-zA-Z]|\\d]*"
        const val REGEX_NONNULL = "\\S+"
        /**
         * Compared with the ints from the setLeftType and setRightType attributes. The left and
         * right numbers overlap, so each value only has meaning within its own attribute.
         */
        const val TYPE_LEFT_AREA = 1
        const val TYPE_LEFT_CUSTOM = 2
        const val TYPE_LEFT_IMG_CODE = 4
        const val TYPE_LEFT_IMG_PHONE = 3
        const val TYPE_LEFT_NONE = 0
        const val TYPE_RIGHT_CODE = 3
        const val TYPE_RIGHT_DEL = 1
        const val TYPE_RIGHT_EYE = 2
        const val TYPE_RIGHT_NONE = 0
    }

}
