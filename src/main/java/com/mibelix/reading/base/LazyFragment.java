/*
 * Holds back a fragment's loading work until its view exists and the page is shown to the user,
 * and adds a helper that turns the first character of Chinese text into lowercase, tone-marked
 * pinyin. Both onCreateView and setUserVisibleHint call initPrepare, which runs onUserVisible each
 * time the view exists and the visible hint is true. It runs onUserInvisible only after a visible
 * call has happened for the current view. onDestroyView clears the flags, so a rebuilt view starts
 * again as never loaded.
 */
package com.mibelix.reading.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibelix.reading.utils.StringUtils;
import com.ideal.library.basemvp.BaseModel;
import com.ideal.library.basemvp.BasePresenter;
import com.orhanobut.logger.Logger;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public abstract class LazyFragment<P extends BasePresenter,M extends BaseModel> extends BaseFragment<P,M> {
    /**
     * True only between onCreateView and onDestroyView; while it is false, visibility changes are
     * ignored.
     */
    private boolean isInit;
    /**
     * Set once onUserVisible has run for the current view; it lets onUserInvisible fire only for a
     * page that was actually shown.
     */
    protected boolean isAlreadyLoad = false;
    /**
     * Updated after the callback runs, so inside onUserVisible it still holds the previous value.
     */
    protected boolean isUserVisible = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //如果不想懒加载, 不进行这一步操作即可
        isInit = true;
        // The hint is checked again here because setUserVisibleHint may have arrived before the
        // view existed, and initPrepare ignored it then.
        initPrepare();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        initPrepare();
    }
    @Override
    public void onDestroyView() {
        // Clearing both flags means no invisible callback reaches a destroyed view, and the next
        // onCreateView treats the page as fresh.
        isInit=false;
        isAlreadyLoad = false;
        super.onDestroyView();
    }

    private synchronized void initPrepare() {
        if (isInit) {
            if (getUserVisibleHint()) {
                Logger.d(TAG + " 对用户可见");
                onUserVisible();
                isUserVisible = true;
                isAlreadyLoad = true;
            } else {
                if(isAlreadyLoad){
                    isUserVisible = false;
                    onUserInvisible();
                }
            }
        }
    }

    protected abstract void onUserVisible();
    protected void onUserInvisible(){}

    /**
     * ==================================================
     * 自定义内容
     * ==================================================
     */


    /**
     * 设置输出格式
     *
     * @return 小写、带声调、ü 用 unicode 输出的拼音格式
     */
    public HanyuPinyinOutputFormat getPinYinFormat() {
        //定义汉语拼音输出格式过
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        //小写输出
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        //输出音调是否带声调
        format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        //设置ü的特殊输出
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);

        return format;
    }

    /**
     * 根据汉字获取对应的拼音
     *
     * @param hanZi 中文
     * @return 第一个字的拼音
     */
    public String hanZi2PinYin(String hanZi) {

        // Stays empty when StringUtils.isChinese rejects the text, when the array is empty, when
        // pinyin4j gives no reading, or when the format throws.
        String strCache = "";
        boolean isChinese = StringUtils.isChinese(hanZi);
        if (isChinese) {
            Logger.d("===转换字符====" + hanZi);
            try {
                char[] charCache = hanZi.toCharArray();
                ///定义一个字符数组数字的大小定义要注意数组越界
                if (charCache.length > 0) {
                    // Only the first character is converted; for a character with several
                    // readings, index 0 of the returned array is kept.
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(charCache[0], getPinYinFormat());
                    if (pinyins != null && pinyins.length > 0) {
                        strCache = pinyins[0];
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }

        return strCache;
    }

}
