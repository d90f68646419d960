/*
 * Builds a layered video-ad view in code. From the bottom up, the layers are a TextureView for
 * playback, a clickable container, a full-size cover image and a translucent mask. Above those sit
 * a control panel and a centred replay row. The control panel holds a view-more text, play and
 * pause buttons, a rotating loading icon, and a bottom bar with rewind/back and forward/fullscreen
 * buttons, elapsed and total time labels and a seek bar. The constructor creates a VideoController
 * for this view, stores it on the AdItem, and attaches one CoverClickListener to every clickable
 * widget. The cover URL is read from the ad content, checked for an http or https prefix and
 * fetched by a CoverImageLoader through TaskExecutor; otherwise an error report is sent and a
 * warning logged. controller.init() runs last, and the private init and buildContentViews methods
 * rebuild the same tree from stored state.
 */
package com.ak.android.video.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.TextureView;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ak.android.base.async.TaskExecutor;
import com.ak.android.base.display.DisplayUtil;
import com.ak.android.base.util.ImageUtil;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.report.EventUploader;
import com.ak.android.video.AdItem;

/**
 * Children are drawn in the order the constructor adds them, and touches go to the top-most child
 * first, so the addView sequence fixes both stacking and which view receives a tap. Containers
 * with no click listener, such as controlPanel, replayBar and maskLayer, are not clickable, so
 * taps on their empty areas fall through to coverImage or videoContainer beneath.
 */
public final class CoverVideoView extends RelativeLayout {

    /**
     * Warning passed to Logger.warn when the ad content has no cover image URL; the error report
     * sent with it carries its own English message.
     */
    private static final String REMOTE_COVER_MISSING_MESSAGE = "\u89c6\u9891\u5c01\u9762\u5730\u5740\u4e3a\u7a7a";
    /**
     * Warning logged when the cover URL is present but starts with neither web prefix.
     */
    private static final String REMOTE_COVER_INVALID_MESSAGE = "\u89c6\u9891\u5c01\u9762\u5730\u5740\u975e\u7f51\u7edc\u5730\u5740";
    /**
     * Text set on replayButton.
     */
    private static final String REPLAY_LABEL = "\u91cd\u65b0\u64ad\u653e";
    /**
     * Initial text of both currentTimeText and durationText when they are created; nothing in this
     * class changes it afterwards.
     */
    private static final String DEFAULT_TIME_PLACEHOLDER = "00:00";
    /**
     * Label shared by the two view-more texts: viewMoreTopText in the top-right corner and
     * viewMoreText inside the centred replay row.
     */
    private static final String MORE_ACTION_LABEL = "\u67e5\u770b\u66f4\u591a";

    private static final String URI_PREFIX_HTTP = "http://";
    private static final String URI_PREFIX_HTTPS = "https://";

    /**
     * Base64 image for playButton, decoded by ImageUtil.setBase64Image inside a try block with an
     * empty catch, so a decoding failure leaves the button without an image rather than failing
     * construction.
     */
    private static final String BASE64_PLAY_ICON = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAMAAAD04JH5AAAA0lBMVEUAAAAAAACwsLAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAxMTEAAAAAAAAAAAAAAADS0tJcXFxWVlYAAACysrIAAAD9/f3W1tbFxcW9vb1ra2tkZGQAAAAAAADv7++xsbFHR0cuLi4AAAD6+vrIyMi1tbV2dnZOTk7y8vLr6+vm5uaXl5d+fn4+Pj43Nzf29vbx8fHCwsKhoaGcnJySkpKJiYl5eXkAAADMzMyDg4Pi4uLf39/c3NzZ2dn////f4E0lAAAARXRSTlNzALkDQG4gUT1raGJeJg9cHQyAZFcSCdKQjSK6TPzVyMKWkkgt7LqIgFr4yr2ai/Hp46qehYL08MawraijnBnNoODd29gPMgEyAAAD4klEQVR42rzOS5KDIBQF0Gs9fooKFMIg5SyZZBPZ/7J63tEgCJwVHAwl4uel9m2eRg7wcZq3Xb0+cSiRHXAL2yYcmja2uCGtPECCaSRoJmhIKAuQeI64ZHwKqh5Y1YQMk1qrBqxENmmrBR4GRcyjSkAYFDPidmCVuEWutwKkOG7iisoDVqMCbQsDxFAJo5JAmFHNHPIDC0dFfMkNKFTGsgK0ozpJ1wPRoAETrwacRhPaXQusHo349UrAeTTjXToQNRrSMRWgN5p6UyIg0Zj8HWBojv0KLOhgOQ8Ejg54OAvQjC5mOgkwdMKOAxbd2KMAeXTj6SCg0JH6DgR0Fb4CEl3J/wHxx0ud7SQQA2AUPsIwshMICfu+g4AIiIIEo877v5LtgBq8wE5bPBdz2y/zp+Wfc38BRihW2j4XsVDmHFBGrfXEE9XbmFc+A2RQ6+Ada65s/QICvUEzcfZTsya+452l14hAV2ArzodBwxMtWph1+wNIo1jI80IArYUkNAYYlf4GRIMCYDcWgtoWk6JfgHA8OIBV0xPdm+wQD58ALhoAaL9JwmSGdu4J0NEDwMuj3KE/RLPOERCO6QJY3xntEAv7ABdtALTfJeGguYPrAxxdgPkOjg9ImAHI+Tv0pgQvIQFZDAFQ/JCEQonAZQUgZQ6A17kkBN8hJQCOPsB8B0cARlYAUKxr7JAXgIglACz9HSo51IvckMYagFzF32GPemnKJgDzHcp0rQJgvwm0QxfHMuC0w2aJUg5V2wAoFSShXkShKnn7ANj3VHfIk9QCqO0w/3uHJHEtgOoOhTWXixO7EgCmcocGl4sRuRqAYV8IBlwsAtcDwMTzHtDPHPBZvdmsIAhEUXhhCFaC/QitUmoRhJCYge70/V+qcRHUIkbvucOZmSfw717vPec7hf0C+K/A4UdYT2uD7SN0XIZnaxkCjcjy9M15DPZGJGzF9hZgTjWnFfN/RvTfsfZA8lw4kPBHMtWhtBIMpYpj+SAYy7HFBF8Qj8qrWS1YzZDlFBcJUmw9x2WSnYZA8ZILdhs9iaaX2WeYSIWLhTEq07UlJFsnESRU4oLxFZRqR1QyjxGx+tbBpsE6AuT6Znr69waT61HDomtBw2K5ZdOYd/6xbMYLatkITatSzbSS2HaFvm23DB7Z6xmX6a91O3s/OfU61u3WN/Oabt/zAQY6wsGHWOgYDx9k4qNcdJiNj/PxgUY+0smHWulYLx9s5qPdfLidj/ebWgCqEQg4OO1Iq9BCLvyYDz/oZE52UKn+LNywmzk5GvfLQw88ehD59CD06kHs14PgswfR76/we/LnziXhd3r8/w0DiaJ7pAgOQwAAAABJRU5ErkJggg==";

    /**
     * Base64 image for pauseButton, loaded the same way as the play icon.
     */
    private static final String BASE64_PAUSE_ICON = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAMAAAD04JH5AAAAS1BMVEUAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADz8/MAAAAAAAAAAAB4eHgAAAAAAADy8vL///+3i5ooAAAAGHRSTlNzAG0DXWJPQA4gJ1gSaBw88goiPpxIMPDM/w1wAAACdElEQVR42sTUSXbCMBBF0U+VGquzsAk57H+lcUgfg7GFrHrTP6h7NBAOJQ29zyaoRAQQJRVM9v1wKGkzYPA2JNwsBetniqoAdlbjQdo6PkzVB7A7E1ZFZ8fVATEnbCjlWBXQG2zO9NUAo0JRaqwCcArFKfc0IBo8lYlPATgTnowylwN6jQrpvhDAFpWyXAKICtVScTvAEypGfivghMqdNgHYoHqG1wMGhR1Sw1pAp7FLulsEzO83EaD4frlgGTBo7JgeHgE4YNcCPwAY7JxZBljsnl0CeDTI3wdEQoMo3gOwQpMU3wFYNMreBvRoVn8LwBrN0nwDkNGwPAdENC3OAAZNM/8BDo1z/wABjVN/ASPW9nI8vhRs88Y/AIW1HS+X49K29Qmw9Q+6TJVs8/pfACMBMD+ADhIAdN+ALAPIXwBOMoDEnwAHGQDcJ+AsBTh/AJikAMRXgIMUAO4KsHIAewVoOYB+B3SQA6CbAF4S4CeAlQTYCRAkAWECkCSADuggCUCHURYw4lUW8IqTLOAEIwswCLKAACULUEiygASSBZA8ALIAyAPemrdjFABhIIiiBlKEYKfg/W9qYyOCkBR5s62NICa7O//zT8BfgP+G/CDiRzG/jPh1zBsS3pLxppS35X4w4aMZH075eM4XFH5Fw5dUfE3HF5V+VcuX1XxdrwKLPSey8aEVj+1KHwgur3Pi2bf6O7qt2+KqaeE1j+89wLAW4TgSIRaO8XiQyaNcHGbzOJ8HGj3S6aFWjvV6sNmj3R5u93i/Fxy84hEguXjNx4tOXvUKkN287hcgPAYonwHSa4D2GyA+B6jfT7V/+b2VweL6/w36lkY8Pt4Z7QAAAABJRU5ErkJggg==";

    /**
     * Base64 image for loadingIcon, the view that the constructor's RotateAnimation turns.
     */
    private static final String BASE64_LOADING_ICON = "iVBORw0KGgoAAAANSUhEUgAAAGEAAABhCAMAAADx2D+RAAAAqFBMVEUAAAD///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////8j1z1tAAAAN3RSTlMAA+76BiLyCn7p5PWjNdte4MRVLygkE72gbEQb1LQYzsiXPDkqHsC4rp1yQJOHeUipjGRbDlFNPPbWxwAAA+hJREFUaN612mlXslAQB/A/IKuISLjgvmvmkpXO9/9mzzHLZyBUwPH3rnPK2zjLvVdBNso0sFrzrm0Qkep0my0rCBVIUSqrnkF/GU1rIrBK6eCqdJ3a2pXwiHCv0j32RkdRbz3KRHOnKGIyJ8bwvYFnl+mKZQV56Us60wajqK1f3uz+pLpvpi3k9vPld3t+EX+9M1OryxpSkhEpOQL4/nt1fSv0cONTQi1zyqun6vcj816f7BbJMD6RhekSkfeZKeRKstpGGbqjMyQyVpnbqO1RzLxxt8d8olY/Z1Fw3p1kvKikBsinPiDOCe8sMJ/ln11r4uwbS0xtWisoICjHotCvJtmhFYqZqLFcXEm3OdACFDX1Y72XXovv2g7FzZxYXyBFxCIoIrSJqaaUkRbhMRWebkNHQmmwxqMOsVQgwaoJbOp7Yj4Sfel08LhSjR8S4iXbCyBhxtviNbbnv0PGBzF8A1t0IIQfH3psyG8h5UVLDeLdhJgWP+Nc1o0gR+dB6L+9UAKeE8TmZ6auIOmFb0bn/z3oQBRvu/O0/oSsarLrzDfI+iqz0aGc+tmEsGWiJcbAE98m65R7SOuzFRaA2YG4LtvrFNQh75UFEWIGeRFbIUAD8saxVH8BqB/fRBdqxHqugXb3+8bahxyDLpr4+vgZt74OMeza0mWbUu0pw8/h41xuQPXYZIIT2y/kJ5MGfq2HFJf+e84Ke54HlZ9vpLR5P9jsLgwxw0saQnR56YrgNyKtqqDJC0tO39WIaPAGM3a8kR1O7WMdgAmLrTCBvC8EsWuLvAbC2B1VXgeKwYtJ3MwELybqQ9oLEEt1FdLGiU31HcLM0woKm0xlE7LaZvJ0I34OP191iQ8/UbMDvvlsCdlT7OrnXd88K9emhTOdmFAyhGnalaIlOPTc1HOmJpcJq42LBfFjoBB9wX6o0BNGx2J87U6hdmSabQmuoUq/TzNHv/HRkyXxgdwWcUqN19MOjxoNSkioG2yJcgWPicrT2/dssut4xKf2kRoYMc4MxR00Nz05Q2L8KYoKtKGJVA2PGHVSNAeaf7Wj6g4x5QMKUNY3kxjaxG0U5NVvkn1zdoYOcUMd+RxttkA63SOubJVyHemJ/Lt13qhRjNfO/t2fQTTsZ/jFEcX1Kplev3qKvmVm/26XW9yNw1z57Lvd+/QaJXjbWzmfjFT2/XQmSmRQ0tCqKGnb/XHtnItim6+2Oy79VZ7vq+PO7wuV6u1oNNB+D1o68qos6Yqy7Q08PxZls9iImboaZdIboyh9Y9M99r7+2H67a918bsY9lvAwZWItUp/96a0qgk8Y1QPrtdl11P/PL00zvvo/ZTpve+evc5EAAAAASUVORK5CYII=";

    /**
     * Base64 image for rewindButton at the left end of the bottom bar.
     */
    private static final String BASE64_REWIND_ICON = "iVBORw0KGgoAAAANSUhEUgAAADoAAABECAMAAADnTdarAAAApVBMVEUAAAD///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////+4/eNVAAAANnRSTlMA0sNpEPpVCu7civMD6eGtLPz2wDonyKRgFAa7s56FWUsX18+Uj315bmZGQjAjqHVkG82XH9Grs/PMAAACfklEQVRIx+2W2ZaiMBCGa2RVFoF2xQ13x90eJ+//aPMXOVHmNNCmb/qmvwtPIfkwqVRJ6IdvxNk0vVH3K+ZpKUBo6pudQOTstM1ZAu3NFeKsa24EWPu/oFMB/1Mx7UO0DCKojeJUvGZUbw4bML09fVBx6da63SZnNqKP6oRvzKvNg4sBvTkV1eJCek6VebVwu+1QmUr+CDcn5aLfEqBFVK7SkBczK629Nqf2SpUqHROkal5UzJzTO0z3QDUq7TCkry6iSSCeNLtUqxLvXEeGW+vpydTWq5GFUcRcRJGzQ+Wq01oNSbLGuD3vP54R9we2BMusUJH5pSnDoScrewXTpipYff7UyH88RiAjIfafXlBNTv5Uxvc4D/G5q1cLxWBFMkZNLYjwLOMllToYOpbhFeFJQ6XJY0PniAY66tx71BEm/0dH5cwmcoPOSLeWesfgjJgpClZHxaXaHwNdoqeuVBEMsFF66hYVqNRET8U8e6ppA+1fHalc/9VTJ7ydzBjtqaeGanAgxEZL7eTNBrrc7FpqG+2u/lmSVEftPMYuuYc01BQXoaOeYeuoK+40NfEgzXPVekk1hCqlI6Kp3CH39oK6jzHwTswbIu69Gb8ys7ROVZOMs8e/y4YDvyeeeNtK1RCxzMnNRa86MlyIAmOzQqXoRIzfyMtBYra8gts81r9z1v+/m53D4DdjhPg+GdSpnJqFU3Z0eRNglVaqmYVnRzXngd6tQj0mVccBxuaFB4dylQ8wW6ok4oOGdSlVp9zqNZhjAdpmierbGdWziTmPXaVqkblwPfupap/A1/6Cu0UTp8/uu4dFkzY7S+Rc6KuH/2Cob3JfhFbjSD98F/8AQj6FlHkwTR4AAAAASUVORK5CYII=";

    /**
     * Base64 image for backButton, which shares rewindButton's layout params and therefore its
     * position.
     */
    private static final String BASE64_BACK_ICON = "iVBORw0KGgoAAAANSUhEUgAAADoAAABECAMAAADnTdarAAAArlBMVEUAAAD///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////8tivQqAAAAOXRSTlMABPjt/PQSDBugj+jOWiHx5cgrCNvBt3U3MrKFbxatpUHg05WAe2xHIw+riXJnYFFNPC8n2Ju8Va8PMnTyAAADfklEQVRIx52X6WKiMBSF2QTcN3Cr29jWrdrWrZ37/i825yYmFQOM5f4Ak/iRw8kNSazfRKdV3liFwq4R9Yuhr0TOqRDZcYp2areJ2vbjf7/5ax9yO4+C4cwpaYUnyH19lBxUCbH6kVt7VO63QxwjWRpD7vHhkUC8EVVFaV0iennQnzJAb2/hKsox0YLlNv6bTX4MprmyFLrEc4ZCdvMzn1yfgbSOFqNl7gtyn7gBmejM88iDC7IWWoxWfVy/ILfLxRcWkzO4dYeNDSyBfuCyh9yBbINvFE1yra1ch3DLmdGE1aqV7eulg90ZW7tURe6gR3Tu6vY22peZ1pYSLr4LuToabnLq2WFDxCBia4e3JMutJKwgoi/taM8hFcpaHZAbdRM1UyK4J6JCt9ELrHu5h7sJVcLLCxufGHDcazzbyb+5RM/ShfK2gZsa3TruRw++7BOSkuL+BEpbdH2VwMVr4X5BfiR8ubcEiafEte2fxIDpf4jGWeREyUV0Y9KZEXqiHlc/C91quYjNQvbFMcIQymmVEd/i+6Kjg15i7TsNc1C/SnS5rajoR4WcjTnoDKoSH4UNnjWVPyOicjb6wX0Yk8rz1QRqM5opt8z3W8c9lYKvUMRoplyf77eVNTUV9sijLPQT9Z9C9p1RPZ0rGajfIpoJ2YnWHTJQjY5josqGqpCrW5XOhXX9urrp6Aq13/yD6L7XWGV0lIoGSOytlYJe2HWOv3jpVPQZciZpaES0Ez/w7Lc0dC6nsokOUTyK5YH9N1Apd2oZqDTvrJfMwEC1XBPteGof0ib6Uo2mXBO1AbiBEv5uokHEK7mJyk/MWAlv4hlNosldrrlhGlontZs4eTKVe8mP+8ETWkz04CDjT2pQS+E1z7dDvRpFMsFNtKwt+CDV25QQJddd+FJuM0xF+0RPemZUfb0sMsw9DyB3bxmodP7ws+TUdeXUldnePfN4GWgidvdrc7C52l9q5KNzD3LNHcHQkwt2IxsdYCy9uUHaC6JY5PBok4Guq5S6J36B3LXM4aiTjl5QLpvk0bnm2Zb9NiadSrWRnXomiFWyyu2PiQb9cTdbrt50xRMDzT4T7JK76NYgH9Vyk2eCEGVyloz++ggTiNQeYfwLHGFglqALHGGkWbTKYPKPMJ2R19xlU/lnAijJj1h8dIqEPMIUiYaQW7TThV0MDS6tYSHwH9s5q76U0hjsAAAAAElFTkSuQmCC";

    /**
     * Base64 image for forwardButton at the right end of the bottom bar.
     */
    private static final String BASE64_FORWARD_ICON = "iVBORw0KGgoAAAANSUhEUgAAADcAAAA4CAMAAABuU5ChAAAAb1BMVEUAAAD///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////8v0wLRAAAAJHRSTlMAhYIDEemD5KyJ3yIG88qmnY1/XlLsuaGTZUUz0pd0Tj03HRtlBSLgAAAA8UlEQVRIx9XVyY7CMBBF0QK3CSQhdDM181j//41IYPQ2JHAjJMTdH8muRZW91s+90l5oGv1Bw2r5xGVeUz8gp5bonaoy2F/6I2QLT1HWym2vpEvd740Zc+HO5BBjLvwnJocYc2EkJgcYcqEvBlwpRlxiPWMuiCE3EUNuJ4bcKXcfG3dWHgpDTn3YZe55G7fK48omMU7b4Jl79g3DeaMrjqGNG7jPmdPFWRMn5gV1g7RLgBPrGHJiyIlB1xEDToy5nhhwYsx1xYATY24sRpwYc4mhhmKoOWS6bzVl+0YXNnUwWmNFrHG5NXcezR6xqnHHXACcAk8XUMC73QAAAABJRU5ErkJggg==";

    /**
     * Base64 image for fullscreenButton, which shares forwardButton's layout params and therefore
     * its position.
     */
    private static final String BASE64_FULLSCREEN_ICON = "iVBORw0KGgoAAAANSUhEUgAAAEIAAABCCAMAAADUivDaAAAAdVBMVEUAAAD////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////li2ZAAAAAJnRSTlMAw/Xxu9Lu4czmRicUKBDOPeuypzcy99DUoIZiSEMtIhsWtpMLkJb+940AAAFHSURBVFjD3ddpasMwGIThkeOsbVzvqe2mdpbq/kesqB0GSuOIEf2T9wAPfDAIhMdd89oMCKq11uZhhHFEFkYsHbEII8x/EUnXDWHEy9baqJQICq5GJCjYQiQo1OohFD4gERQiJ0gEhR00gsIRKkFBIyikUIn9KCxSqAQFlaCgERRKqAQFkbgJqwoqQUEl6lHIKsiEpRBEZJ8QiydhKwu4TES0YszsPYjUzraBR8UssfAhrrNGDq+qNo/N5ncmdn0lYHKnZnXvyGLvO5w7+b/zkZ0zvNaU27mMD5G05/iP1pORQm13u+8SLFgTLNhlkLDJSIhCsiYhCiChCiQk4S0BCVUgoQmvIKEKJGSBhCIcnCASFFSCgkRQWFIgIQgSMYzCuxNUoqOgEscf4YQAAo1bFAWJQF8CIsGenDiEEWd+RdV6E8U9HvYN3t1isde8/Y4AAAAASUVORK5CYII=";

    /**
     * Base64 image for the seek bar thumb. Unlike the icons above, it is decoded directly with
     * Base64.decode and BitmapFactory outside any try block, so an exception from Base64.decode
     * propagates out of the builder. If BitmapFactory cannot decode the bytes it returns null, and
     * the thumb drawable wraps a null bitmap.
     */
    private static final String BASE64_THUMB_ICON = "iVBORw0KGgoAAAANSUhEUgAAACYAAAAmCAMAAACf4xmcAAAAaVBMVEUAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD9/f0AAAAAAAAICAiBgYH19fXp6enExMSmpqYAAAD6+vrw8PCMjIxfX1/k5OQAAAD39/fw8PDl5eXl5eVTU1P///+1Xx9LAAAAInRSTlMABAkUDh0pLhpIODAj+z49SXzx37SXRPjphGvZQPPq29pmuojy2AAAAURJREFUOMuN1NmOhCAQBdABoQBRFrdWe+f/P3LAaccokua+mJgTQKmqn2PQkt2rmGCMiY9/bDQ2pCg4p5TzoiDnckG0AmBSMoCKLjBSAQEr1SB8BlUyCBAdNyx4JbWw3aup6+bVWaFlxYv9xl5RKE0/uv+MvSmBerdXTL9bt0v71iy4nbrZuzvkbm+b84pw0FPtotSTBk4wWheryvniTnKZy2pdDhMqTetO0xpJCf4sBrp3ifQa/pZDhDIxptgoGCWBhZNZl4wNp1sYqC7NOgWBIcxhuKbZdQDuD4cIZ6JJs0YwTgKjUtRpVgtJc1nuppmfkPdDMn/v98sy4bIyrz6vkDLLcitydV7k6lPkW8tMl2it6Ra3lpqPDTirTS1sbefHhh5rO6N4OBjbPcNweHbWRMMhuNSoQZmDK38M5g/VWIZE5heDNFx049Qy6QAAAABJRU5ErkJggg==";

    /**
     * These sizes are in dp and go through DisplayUtil.dpToPx before use; this one is the top and
     * right margin that keeps viewMoreTopText off the top-right corner.
     */
    private static final int MORE_BUTTON_MARGIN = 13;
    /**
     * Right margin of viewMoreText, the gap between it and replayButton in the replay row.
     */
    private static final int REPLAY_BAR_GAP = 17;
    /**
     * Width and height of the single square slot that playButton and pauseButton both occupy.
     */
    private static final int PLAY_BUTTON_SIZE = 43;
    /**
     * Left and right padding of loadingHolder; around the 33 dp icon the holder measures 7 + 33 +
     * 7 = 47 dp wide.
     */
    private static final int LOADING_PAD_HORIZONTAL = 7;
    /**
     * Top and bottom padding of loadingHolder, giving 5 + 33 + 5 = 43 dp of height.
     */
    private static final int LOADING_PAD_VERTICAL = 5;
    /**
     * Square size of loadingIcon; the holder wraps it, so this value plus the two paddings sets
     * the holder's size.
     */
    private static final int LOADING_ICON_SIZE = 33;
    /**
     * Margin on the outer side of each time label, the side facing a tool button: the left of
     * currentTimeText and the right of durationText.
     */
    private static final int TIME_TEXT_OUTER_MARGIN = 10;
    /**
     * Padding on three sides of each tool button. In a 31 by 45 dp button it leaves 31 - 11 = 20
     * dp by 45 - 22 = 23 dp, and CENTER_INSIDE fits the icon into that box.
     */
    private static final int TOOL_BUTTON_PADDING = 11;
    private static final int TOOL_BUTTON_WIDTH = 31;
    /**
     * Tool button height; progressLayer wraps its content, so 45 dp is the bar's height unless a
     * time label or the seek bar measures taller.
     */
    private static final int TOOL_BUTTON_HEIGHT = 45;
    /**
     * Margin on the side of each time label that faces the seek bar.
     */
    private static final int TIME_TEXT_INNER_MARGIN = 8;

    /**
     * One instance is attached to up to twelve views: the video surface, container, cover, both
     * view-more texts, replay, play, pause and the four tool buttons. The video surface is missing
     * below API 14. The instance is given adItem, this view and controller when created.
     */
    private CoverClickListener clickListener;
    /**
     * Package-private, so classes in this package can reach the controller through the view; the
     * same instance is also stored on adItem.controller.
     */
    VideoController controller;
    /**
     * Stays null below API 14, where no TextureView is created, so any code reading it must allow
     * for null.
     */
    protected TextureView videoSurface;
    protected TextView hintText;
    /**
     * Sits directly above videoSurface; while coverImage is visible over it, taps go to the cover
     * instead.
     */
    protected RelativeLayout videoContainer;
    /**
     * Black at alpha 0x66, about 40% opacity, drawn over the cover image.
     */
    protected RelativeLayout maskLayer;
    protected ImageView coverImage;
    /**
     * Full-size parent of the play, pause, loading and bottom-bar views, so hiding it hides all of
     * them at once; replayBar is not among them.
     */
    protected RelativeLayout controlPanel;
    protected TextView viewMoreTopText;
    /**
     * Added to this view rather than to controlPanel, so it is the top-most child and is
     * unaffected by visibility changes made to controlPanel.
     */
    protected LinearLayout replayBar;
    protected TextView viewMoreText;
    protected TextView replayButton;
    protected ImageView playButton;
    protected ImageView pauseButton;
    /**
     * Dark padded box centred in controlPanel that holds the spinning icon.
     */
    protected RelativeLayout loadingHolder;
    protected ImageView loadingIcon;
    /**
     * Bottom bar inside controlPanel holding the tool buttons, both time labels and the seek bar.
     */
    protected RelativeLayout progressLayer;
    protected ImageView rewindButton;
    protected ImageView backButton;
    protected ImageView forwardButton;
    protected ImageView fullscreenButton;
    protected TextView currentTimeText;
    protected TextView durationText;
    /**
     * Created as a ProgressBarView, which receives this view in its constructor.
     */
    protected SeekBar progressSeekBar;
    /**
     * Context and adItem are kept so buildContentViews can rebuild the tree without parameters.
     */
    private Context context;
    private AdItem adItem;

    /**
     * Builds the whole tree in stacking order, starts the cover request, then initialises the
     * controller. adItem must carry a non-null player with a surfaceListener, read on API 14 and
     * above, and adContent whose getContent() is non-null; otherwise these dereferences throw a
     * NullPointerException during construction.
     */
    public CoverVideoView(Context context, AdItem adItem) {
        super(context);
        // Opaque light grey (#F6F6F6) drawn behind all children.
        this.setBackgroundColor(Color.parseColor("#F6F6F6"));
        this.context = context;
        this.adItem = adItem;
        // The controller is created before any child exists and only receives this view here.
        // controller.init() is deferred to the end of the constructor, when every view field has
        // been assigned.
        this.controller = new VideoController(this);
        // Stores the controller on the ad item so code holding only the AdItem reaches this view's
        // controller.
        adItem.controller = controller;

        // Created after the controller because it takes the controller as an argument; every
        // clickable child below registers this same instance.
        clickListener = new CoverClickListener(adItem, this, controller);

        LayoutParams lpContent;

        //视频
        lpContent = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Centred and sized to its content, unlike the full-size layers that follow.
        lpContent.addRule(RelativeLayout.CENTER_IN_PARENT);
        // TextureView exists from API 14 (ICE_CREAM_SANDWICH); on older releases no video surface
        // is added and videoSurface stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            videoSurface = new TextureView(context);
            // The ad item's player listener receives this TextureView's surface texture callbacks,
            // which is how the player learns about this surface.
            videoSurface.setSurfaceTextureListener(adItem.player.surfaceListener);
            videoSurface.setOnClickListener(clickListener);
            // Added first, so it is the bottom layer and every later full-size layer draws over
            // it.
            this.addView(videoSurface, lpContent);
        }


        //视频布局层
        lpContent = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        videoContainer = new RelativeLayout(context);
        // Clickable, so taps over the video area that no higher view consumes stop here and reach
        // the shared listener.
        videoContainer.setOnClickListener(clickListener);
        this.addView(videoContainer, lpContent);

        //封面
        lpContent = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        coverImage = new ImageView(context);
        coverImage.setOnClickListener(clickListener);
        // FIT_XY stretches the cover on both axes to fill the view, without keeping its aspect
        // ratio.
        coverImage.setScaleType(ScaleType.FIT_XY);
        // Added above both video layers, so while it is visible the cover hides the video
        // completely.
        this.addView(coverImage, lpContent);


        //遮罩层
        lpContent = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        maskLayer = new RelativeLayout(context);
        // #66000000 is black at alpha 0x66 = 102 of 255, about 40% opacity, dimming everything
        // beneath the controls.
        maskLayer.setBackgroundColor(Color.parseColor("#66000000"));
        // The mask has no click listener and is not clickable, so taps on it pass down to
        // coverImage.
        this.addView(maskLayer, lpContent);


        //控制层
        LayoutParams lpControlPanel = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Has no click listener of its own, so taps on its empty area fall through to the layers
        // beneath.
        controlPanel = new RelativeLayout(context);
        this.addView(controlPanel, lpControlPanel);


        //查看更多按钮
        LayoutParams lpMoreActionText = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Pinned to the right edge; with no vertical rule it stays at the top of controlPanel.
        lpMoreActionText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        lpMoreActionText.setMargins(0, DisplayUtil.dpToPx(MORE_BUTTON_MARGIN), DisplayUtil.dpToPx(MORE_BUTTON_MARGIN), 0);

        viewMoreTopText = new TextView(context);
        viewMoreTopText.setOnClickListener(clickListener);
        // These padding values are raw pixels, not passed through dpToPx. The padding therefore
        // stays fixed in pixels while the sp-sized text grows on denser screens.
        viewMoreTopText.setPadding(10, 10, 10, 10);
        viewMoreTopText.setText(MORE_ACTION_LABEL);
        viewMoreTopText.setTextColor(Color.WHITE);
        // setTextSize without a unit uses sp, so the text follows screen density and the user's
        // font scale.
        viewMoreTopText.setTextSize(14);
        // #99373737 is dark grey at alpha 0x99 = 153 of 255, about 60% opacity.
        viewMoreTopText.setBackgroundColor(Color.parseColor("#99373737"));
        controlPanel.addView(viewMoreTopText, lpMoreActionText);

        //重播按钮
        LayoutParams lpReplayBar = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Full width and vertically centred; Gravity.CENTER on the LinearLayout then centres
        // viewMoreText and replayButton as a row in the middle of the view.
        lpReplayBar.addRule(CENTER_VERTICAL);
        replayBar = new LinearLayout(context);
        replayBar.setGravity(Gravity.CENTER);

        // Added to this view after controlPanel, so the replay row draws over every control and
        // receives taps first where its buttons lie.
        this.addView(replayBar, lpReplayBar);

        LinearLayout.LayoutParams lpMoreBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Only a right margin is set, so REPLAY_BAR_GAP dp separates the view-more text from
        // replayButton to its right.
        lpMoreBtn.setMargins(0, 0, DisplayUtil.dpToPx(REPLAY_BAR_GAP), 0);
        this.viewMoreText = new TextView(context);
        viewMoreText.setOnClickListener(clickListener);
        viewMoreText.setPadding(10, 10, 10, 10);
        viewMoreText.setText(MORE_ACTION_LABEL);
        viewMoreText.setTextColor(Color.WHITE);
        viewMoreText.setTextSize(14);
        viewMoreText.setBackgroundColor(Color.parseColor("#99373737"));
        replayBar.addView(viewMoreText, lpMoreBtn);

        LinearLayout.LayoutParams lpReplayBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // ReplayButtonView receives this view as well as the context.
        replayButton = new ReplayButtonView(this, context);
        replayButton.setOnClickListener(clickListener);
        replayButton.setId(replayButton.hashCode());
        replayButton.setPadding(8, 8, 8, 8);
        replayButton.setText(REPLAY_LABEL);
        replayButton.setTextColor(Color.WHITE);
        replayButton.setTextSize(14);
        // #00373737 has alpha 0, so the replay button's background is fully transparent while the
        // view-more text beside it keeps its 60% grey.
        replayButton.setBackgroundColor(Color.parseColor("#00373737"));

        replayBar.addView(replayButton, lpReplayBtn);


        //播放按钮
        LayoutParams lpPlayBtn = new LayoutParams(DisplayUtil.dpToPx(PLAY_BUTTON_SIZE),
                DisplayUtil.dpToPx(PLAY_BUTTON_SIZE));
        // A single params object serves playButton and pauseButton, so both sit in the same
        // centred square and overlap exactly. pauseButton, added later, draws on top.
        lpPlayBtn.addRule(CENTER_IN_PARENT);
        playButton = new ImageView(context);
        playButton.setScaleType(ScaleType.CENTER_INSIDE);
        playButton.setOnClickListener(clickListener);
        playButton.setId(playButton.hashCode());
        // Icon loading errors are swallowed here and for every icon below; the view is still
        // added, just without an image.
        try {
            ImageUtil.setBase64Image(BASE64_PLAY_ICON, playButton);
        } catch (Exception e) {
        }
        controlPanel.addView(playButton, lpPlayBtn);


        pauseButton = new ImageView(context);
        pauseButton.setScaleType(ScaleType.CENTER_INSIDE);
        pauseButton.setOnClickListener(clickListener);
        try {
            ImageUtil.setBase64Image(BASE64_PAUSE_ICON, pauseButton);
        } catch (Exception e) {
        }
        controlPanel.addView(pauseButton, lpPlayBtn);


        //加载动画
        LayoutParams lpLoadingIcon = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The holder wraps the icon plus padding and is centred in controlPanel, so it shares its
        // centre point with the play and pause buttons.
        lpLoadingIcon.addRule(CENTER_IN_PARENT);
        loadingHolder = new RelativeLayout(context);
        loadingHolder.setPadding(DisplayUtil.dpToPx(LOADING_PAD_HORIZONTAL), DisplayUtil.dpToPx(LOADING_PAD_VERTICAL), DisplayUtil.dpToPx(LOADING_PAD_HORIZONTAL), DisplayUtil.dpToPx(LOADING_PAD_VERTICAL));
        loadingHolder.setBackgroundColor(Color.parseColor("#66000000"));
        controlPanel.addView(loadingHolder, lpLoadingIcon);


        LayoutParams lpLoadingSpinner = new LayoutParams(DisplayUtil.dpToPx(LOADING_ICON_SIZE),
                DisplayUtil.dpToPx(LOADING_ICON_SIZE));
        loadingIcon = new ImageView(context);
        loadingIcon.setScaleType(ScaleType.CENTER_INSIDE);
        try {
            ImageUtil.setBase64Image(BASE64_LOADING_ICON, loadingIcon);
        } catch (Exception e) {
        }
        // The pivot is at 0.5 of the view's own width and height, so the icon turns about its
        // centre from 0 to 360 degrees.
        RotateAnimation rotateAction = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // A linear interpolator keeps the angular speed constant, so consecutive turns join
        // without slowing at each 360-degree boundary.
        rotateAction.setInterpolator(new LinearInterpolator());
        // 1500 ms per full turn, that is 240 degrees per second.
        rotateAction.setDuration(1500);
        // Integer.MAX_VALUE repeats at 1.5 s each is about 3.2 billion seconds, roughly 102 years,
        // so in practice the rotation never ends by itself.
        rotateAction.setRepeatCount(Integer.MAX_VALUE);
        rotateAction.setStartOffset(0);

        // The view is not attached to a window during construction, so View.post holds this task
        // until attachment instead of running it now. The task receives the controller, the icon
        // and the animation.
        loadingIcon.post(new SpinnerStartTask(controller, loadingIcon, rotateAction));
        // The global-layout listener is called on every layout pass of the tree and gets the same
        // controller, icon and animation as the posted task. Before attachment,
        // getViewTreeObserver returns a temporary observer whose listeners are merged into the
        // window's observer on attach.
        loadingIcon.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerLayoutListener(controller, loadingIcon, rotateAction));
        loadingHolder.addView(loadingIcon, lpLoadingSpinner);

        //进度条
        LayoutParams lpProgress = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Bottom-aligned inside controlPanel; its height comes from its tallest child, normally
        // the 45 dp tool buttons.
        lpProgress.addRule(ALIGN_PARENT_BOTTOM);
        progressLayer = new RelativeLayout(context);
        controlPanel.addView(progressLayer, lpProgress);


        // define tool icons

        //快退按钮
        LayoutParams lpRewind = new LayoutParams(DisplayUtil.dpToPx(TOOL_BUTTON_WIDTH),
                DisplayUtil.dpToPx(TOOL_BUTTON_HEIGHT));
        // Left end of the bar, vertically centred.
        lpRewind.addRule(ALIGN_PARENT_LEFT);
        lpRewind.addRule(CENTER_VERTICAL);
        rewindButton = new ImageView(context);
        rewindButton.setScaleType(ScaleType.CENTER_INSIDE);
        // Padding only on the left, top and bottom places the icon's 20 dp wide area against the
        // button's inner edge, toward the time label.
        rewindButton.setPadding(
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        rewindButton.setOnClickListener(clickListener);
        // The id comes from hashCode() and must be set before lpCurrentTextProgress reads
        // rewindButton.getId(). An unset id is View.NO_ID, and the RIGHT_OF rule would have no
        // anchor.
        rewindButton.setId(rewindButton.hashCode());
        try {
            ImageUtil.setBase64Image(BASE64_REWIND_ICON, rewindButton);
        } catch (Exception e) {
        }
        progressLayer.addView(rewindButton, lpRewind);

        // backButton reuses lpRewind, so it fills exactly the same slot as rewindButton and, being
        // added later, draws over it.
        backButton = new ImageView(context);
        backButton.setScaleType(ScaleType.CENTER_INSIDE);
        backButton.setPadding(
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        backButton.setOnClickListener(clickListener);
        backButton.setId(backButton.hashCode());
        try {
            ImageUtil.setBase64Image(BASE64_BACK_ICON, backButton);
        } catch (Exception e) {
        }

        progressLayer.addView(backButton, lpRewind);

        //前进按钮
        LayoutParams lpForward = new LayoutParams(DisplayUtil.dpToPx(TOOL_BUTTON_WIDTH),
                DisplayUtil.dpToPx(TOOL_BUTTON_HEIGHT));
        // Right end of the bar, vertically centred, mirroring lpRewind.
        lpForward.addRule(ALIGN_PARENT_RIGHT);
        lpForward.addRule(CENTER_VERTICAL);
        forwardButton = new ImageView(context);
        forwardButton.setScaleType(ScaleType.CENTER_INSIDE);
        // Padding only on the top, right and bottom, the mirror of the left-hand buttons, so the
        // icon sits toward the inner edge.
        forwardButton.setPadding(
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        forwardButton.setOnClickListener(clickListener);
        // The id must exist before lpDurationTextView reads forwardButton.getId() for its LEFT_OF
        // rule.
        forwardButton.setId(forwardButton.hashCode());

        try {
            ImageUtil.setBase64Image(BASE64_FORWARD_ICON, forwardButton);
        } catch (Exception e) {
        }
        progressLayer.addView(forwardButton, lpForward);

        //全屏按钮
        fullscreenButton = new ImageView(context);
        // fullscreenButton takes lpForward below, so it overlaps forwardButton at the right end
        // and draws above it.
        fullscreenButton.setScaleType(ScaleType.CENTER_INSIDE);
        fullscreenButton.setPadding(
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        fullscreenButton.setOnClickListener(clickListener);
        fullscreenButton.setId(fullscreenButton.hashCode());

        try {
            ImageUtil.setBase64Image(BASE64_FULLSCREEN_ICON, fullscreenButton);
        } catch (Exception e) {
        }
        progressLayer.addView(fullscreenButton, lpForward);

        //进度显示
        LayoutParams lpCurrentTextProgress = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpCurrentTextProgress.addRule(CENTER_VERTICAL);
        // 10 dp on the outer side next to the rewind slot and 8 dp toward the seek bar.
        lpCurrentTextProgress.setMargins(DisplayUtil.dpToPx(TIME_TEXT_OUTER_MARGIN), 0, DisplayUtil.dpToPx(TIME_TEXT_INNER_MARGIN), 0);

        // Anchored right of rewindButton; backButton fills that same slot, so the label clears
        // both.
        lpCurrentTextProgress.addRule(RIGHT_OF, rewindButton.getId());

        currentTimeText = new TextView(context);
        // Given an id so the seek bar can anchor to it with RIGHT_OF.
        currentTimeText.setId(currentTimeText.hashCode());
        currentTimeText.setText(DEFAULT_TIME_PLACEHOLDER);
        currentTimeText.setTextColor(Color.WHITE);
        // 10 sp text, smaller than the 14 sp button labels.
        currentTimeText.setTextSize(10);

        progressLayer.addView(currentTimeText, lpCurrentTextProgress);

        LayoutParams lpDurationTextView = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpDurationTextView.addRule(CENTER_VERTICAL);
        lpDurationTextView.setMargins(DisplayUtil.dpToPx(TIME_TEXT_INNER_MARGIN), 0, DisplayUtil.dpToPx(TIME_TEXT_OUTER_MARGIN), 0);

        // Anchored left of forwardButton, whose slot fullscreenButton also fills.
        lpDurationTextView.addRule(LEFT_OF, forwardButton.getId());

        durationText = new TextView(context);
        // Id read by the seek bar's LEFT_OF rule, so it must be set before lpSeekBar is
        // configured.
        durationText.setId(durationText.hashCode());
        durationText.setText(DEFAULT_TIME_PLACEHOLDER);
        durationText.setTextColor(Color.WHITE);
        durationText.setTextSize(10);

        progressLayer.addView(durationText, lpDurationTextView);

        // define progress bar
        LayoutParams lpSeekBar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width with both RIGHT_OF and LEFT_OF makes the seek bar span exactly the
        // gap between the two time labels; the gap narrows as the labels' text widens.
        lpSeekBar.addRule(RIGHT_OF, currentTimeText.getId());
        lpSeekBar.addRule(LEFT_OF, durationText.getId());
        lpSeekBar.addRule(CENTER_VERTICAL);
        progressSeekBar = new ProgressBarView(this, context);
        // 8 dp on each side leaves room for the thumb at both ends of the track.
        progressSeekBar.setPadding(DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(8), 0);

        // Every state maps to the same bitmap drawable. StateListDrawable picks the first entry
        // whose states all match, so the empty set, which matches any state, must be added last as
        // the fallback; placed first, it would shadow the other entries.
        StateListDrawable slDrawable = new StateListDrawable();
        byte[] bis = Base64.decode(BASE64_THUMB_ICON, Base64.DEFAULT);
        Bitmap thumbBmp = BitmapFactory.decodeByteArray(bis, 0, bis.length);

        BitmapDrawable bd = new BitmapDrawable(context.getResources(), thumbBmp);
        slDrawable.addState(new int[]{android.R.attr.state_focused}, bd);
        slDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, bd);
        slDrawable.addState(new int[]{android.R.attr.state_pressed}, bd);
        slDrawable.addState(new int[]{}, bd);
        progressSeekBar.setThumb(slDrawable);

        progressLayer.addView(progressSeekBar, lpSeekBar);

        // optString returns the default "" when "contentimg" is absent, so a missing key and an
        // empty value both take the empty branch.
        String coverUrl = adItem.adContent.getContent().optString("contentimg", "");
        // TextUtils.isEmpty is true for null as well as for a zero-length string.
        if (TextUtils.isEmpty(coverUrl)) {
            // The numeric code and English message go to the error report, which is sent, and the
            // local warning is logged as well.
            EventUploader.newErrorReport(90002, "Cover url is empty").send();
            Logger.warn(REMOTE_COVER_MISSING_MESSAGE);
        } else {
            if (coverUrl.toLowerCase().startsWith(URI_PREFIX_HTTP) || coverUrl.toLowerCase().startsWith(URI_PREFIX_HTTPS)) {
                // The download is handed to TaskExecutor rather than run inline; CoverImageLoader
                // receives this view and the URL.
                TaskExecutor.execute(new CoverImageLoader(this, coverUrl));
            } else {
                // A non-web URL is reported under a different code from the empty case and is
                // never loaded.
                EventUploader.newErrorReport(90003, "Cover url is error").send();
                Logger.warn(REMOTE_COVER_INVALID_MESSAGE);
            }
        }

        // Last step of construction, after every view and the cover request exist.
        controller.init();
    }

    /**
     * Repeats the constructor's work on an existing instance. It sets the background, stores
     * context and adItem, replaces the controller on this view and on adItem, builds a new
     * listener, appends a full new set of children after any already present, requests the cover
     * and calls controller.init(). The same non-null requirements on adItem apply.
     */
    private void init(Context context, AdItem adItem) {
        this.setBackgroundColor(Color.parseColor("#F6F6F6"));
        this.context = context;
        this.adItem = adItem;
        // A new controller replaces the previous one here and on adItem, while views built earlier
        // keep the listener and spinner tasks bound to the old instance.
        this.controller = new VideoController(this);
        adItem.controller = controller;

        // The new listener is attached only to the views created in this call.
        clickListener = new CoverClickListener(adItem, this, controller);

        LayoutParams lpContent;

        //视频
        lpContent = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpContent.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Same API 14 guard as the constructor; below it videoSurface keeps whatever value it
        // already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            videoSurface = new TextureView(context);
            videoSurface.setSurfaceTextureListener(adItem.player.surfaceListener);
            videoSurface.setOnClickListener(clickListener);
            this.addView(videoSurface, lpContent);
        }


        //视频布局层
        lpContent = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        videoContainer = new RelativeLayout(context);
        videoContainer.setOnClickListener(clickListener);
        this.addView(videoContainer, lpContent);

        //封面
        lpContent = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        coverImage = new ImageView(context);
        coverImage.setOnClickListener(clickListener);
        coverImage.setScaleType(ScaleType.FIT_XY);
        this.addView(coverImage, lpContent);


        //遮罩层
        lpContent = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        maskLayer = new RelativeLayout(context);
        maskLayer.setBackgroundColor(Color.parseColor("#66000000"));
        this.addView(maskLayer, lpContent);


        //控制层
        LayoutParams lpControlPanel = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        controlPanel = new RelativeLayout(context);
        this.addView(controlPanel, lpControlPanel);


        //查看更多按钮
        LayoutParams lpMoreActionText = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        lpMoreActionText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        lpMoreActionText.setMargins(0, DisplayUtil.dpToPx(MORE_BUTTON_MARGIN), DisplayUtil.dpToPx(MORE_BUTTON_MARGIN), 0);

        viewMoreTopText = new TextView(context);
        viewMoreTopText.setOnClickListener(clickListener);
        viewMoreTopText.setPadding(10, 10, 10, 10);
        viewMoreTopText.setText(MORE_ACTION_LABEL);
        viewMoreTopText.setTextColor(Color.WHITE);
        viewMoreTopText.setTextSize(14);
        viewMoreTopText.setBackgroundColor(Color.parseColor("#99373737"));
        controlPanel.addView(viewMoreTopText, lpMoreActionText);

        //重播按钮
        LayoutParams lpReplayBar = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lpReplayBar.addRule(CENTER_VERTICAL);
        replayBar = new LinearLayout(context);
        replayBar.setGravity(Gravity.CENTER);

        // As in the constructor, the replay row goes on this view rather than controlPanel, so it
        // lands above the newly added control panel.
        this.addView(replayBar, lpReplayBar);

        LinearLayout.LayoutParams lpMoreBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpMoreBtn.setMargins(0, 0, DisplayUtil.dpToPx(REPLAY_BAR_GAP), 0);
        this.viewMoreText = new TextView(context);
        viewMoreText.setOnClickListener(clickListener);
        viewMoreText.setPadding(10, 10, 10, 10);
        viewMoreText.setText(MORE_ACTION_LABEL);
        viewMoreText.setTextColor(Color.WHITE);
        viewMoreText.setTextSize(14);
        viewMoreText.setBackgroundColor(Color.parseColor("#99373737"));
        replayBar.addView(viewMoreText, lpMoreBtn);

        LinearLayout.LayoutParams lpReplayBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        replayButton = new ReplayButtonView(this, context);
        replayButton.setOnClickListener(clickListener);
        replayButton.setId(replayButton.hashCode());
        replayButton.setPadding(8, 8, 8, 8);
        replayButton.setText(REPLAY_LABEL);
        replayButton.setTextColor(Color.WHITE);
        replayButton.setTextSize(14);
        replayButton.setBackgroundColor(Color.parseColor("#00373737"));

        replayBar.addView(replayButton, lpReplayBtn);


        //播放按钮
        LayoutParams lpPlayBtn = new LayoutParams(DisplayUtil.dpToPx(PLAY_BUTTON_SIZE),
                DisplayUtil.dpToPx(PLAY_BUTTON_SIZE));
        // Play and pause share this params object again and overlap at the centre.
        lpPlayBtn.addRule(CENTER_IN_PARENT);
        playButton = new ImageView(context);
        playButton.setScaleType(ScaleType.CENTER_INSIDE);
        playButton.setOnClickListener(clickListener);
        playButton.setId(playButton.hashCode());
        try {
            ImageUtil.setBase64Image(BASE64_PLAY_ICON, playButton);
        } catch (Exception e) {
        }
        controlPanel.addView(playButton, lpPlayBtn);


        pauseButton = new ImageView(context);
        pauseButton.setScaleType(ScaleType.CENTER_INSIDE);
        pauseButton.setOnClickListener(clickListener);
        try {
            ImageUtil.setBase64Image(BASE64_PAUSE_ICON, pauseButton);
        } catch (Exception e) {
        }
        controlPanel.addView(pauseButton, lpPlayBtn);


        //加载动画
        LayoutParams lpLoadingIcon = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpLoadingIcon.addRule(CENTER_IN_PARENT);
        loadingHolder = new RelativeLayout(context);
        loadingHolder.setPadding(DisplayUtil.dpToPx(LOADING_PAD_HORIZONTAL), DisplayUtil.dpToPx(LOADING_PAD_VERTICAL), DisplayUtil.dpToPx(LOADING_PAD_HORIZONTAL), DisplayUtil.dpToPx(LOADING_PAD_VERTICAL));
        loadingHolder.setBackgroundColor(Color.parseColor("#66000000"));
        controlPanel.addView(loadingHolder, lpLoadingIcon);


        LayoutParams lpLoadingSpinner = new LayoutParams(DisplayUtil.dpToPx(LOADING_ICON_SIZE),
                DisplayUtil.dpToPx(LOADING_ICON_SIZE));
        loadingIcon = new ImageView(context);
        loadingIcon.setScaleType(ScaleType.CENTER_INSIDE);
        try {
            ImageUtil.setBase64Image(BASE64_LOADING_ICON, loadingIcon);
        } catch (Exception e) {
        }
        RotateAnimation rotateAction = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAction.setInterpolator(new LinearInterpolator());
        rotateAction.setDuration(1500);
        rotateAction.setRepeatCount(Integer.MAX_VALUE);
        rotateAction.setStartOffset(0);

        // The posted task and the layout listener receive the controller created in this call.
        loadingIcon.post(new SpinnerStartTask(controller, loadingIcon, rotateAction));
        loadingIcon.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerLayoutListener(controller, loadingIcon, rotateAction));
        loadingHolder.addView(loadingIcon, lpLoadingSpinner);

        //进度条
        LayoutParams lpProgress = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpProgress.addRule(ALIGN_PARENT_BOTTOM);
        progressLayer = new RelativeLayout(context);
        controlPanel.addView(progressLayer, lpProgress);


        // define tool icons

        //快退按钮
        LayoutParams lpRewind = new LayoutParams(DisplayUtil.dpToPx(TOOL_BUTTON_WIDTH),
                DisplayUtil.dpToPx(TOOL_BUTTON_HEIGHT));
        lpRewind.addRule(ALIGN_PARENT_LEFT);
        lpRewind.addRule(CENTER_VERTICAL);
        rewindButton = new ImageView(context);
        rewindButton.setScaleType(ScaleType.CENTER_INSIDE);
        rewindButton.setPadding(
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        rewindButton.setOnClickListener(clickListener);
        // Ids again come from the new views' hashCode(), so the relative rules below resolve
        // against the buttons made in this call.
        rewindButton.setId(rewindButton.hashCode());
        try {
            ImageUtil.setBase64Image(BASE64_REWIND_ICON, rewindButton);
        } catch (Exception e) {
        }
        progressLayer.addView(rewindButton, lpRewind);

        backButton = new ImageView(context);
        backButton.setScaleType(ScaleType.CENTER_INSIDE);
        backButton.setPadding(
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        backButton.setOnClickListener(clickListener);
        backButton.setId(backButton.hashCode());
        try {
            ImageUtil.setBase64Image(BASE64_BACK_ICON, backButton);
        } catch (Exception e) {
        }

        progressLayer.addView(backButton, lpRewind);

        //前进按钮
        LayoutParams lpForward = new LayoutParams(DisplayUtil.dpToPx(TOOL_BUTTON_WIDTH),
                DisplayUtil.dpToPx(TOOL_BUTTON_HEIGHT));
        lpForward.addRule(ALIGN_PARENT_RIGHT);
        lpForward.addRule(CENTER_VERTICAL);
        forwardButton = new ImageView(context);
        forwardButton.setScaleType(ScaleType.CENTER_INSIDE);
        forwardButton.setPadding(
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        forwardButton.setOnClickListener(clickListener);
        forwardButton.setId(forwardButton.hashCode());

        try {
            ImageUtil.setBase64Image(BASE64_FORWARD_ICON, forwardButton);
        } catch (Exception e) {
        }
        progressLayer.addView(forwardButton, lpForward);

        //全屏按钮
        fullscreenButton = new ImageView(context);
        fullscreenButton.setScaleType(ScaleType.CENTER_INSIDE);
        fullscreenButton.setPadding(
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        fullscreenButton.setOnClickListener(clickListener);
        fullscreenButton.setId(fullscreenButton.hashCode());

        try {
            ImageUtil.setBase64Image(BASE64_FULLSCREEN_ICON, fullscreenButton);
        } catch (Exception e) {
        }
        progressLayer.addView(fullscreenButton, lpForward);

        //进度显示
        LayoutParams lpCurrentTextProgress = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpCurrentTextProgress.addRule(CENTER_VERTICAL);
        lpCurrentTextProgress.setMargins(DisplayUtil.dpToPx(TIME_TEXT_OUTER_MARGIN), 0, DisplayUtil.dpToPx(TIME_TEXT_INNER_MARGIN), 0);

        lpCurrentTextProgress.addRule(RIGHT_OF, rewindButton.getId());

        currentTimeText = new TextView(context);
        currentTimeText.setId(currentTimeText.hashCode());
        currentTimeText.setText(DEFAULT_TIME_PLACEHOLDER);
        currentTimeText.setTextColor(Color.WHITE);
        currentTimeText.setTextSize(10);

        progressLayer.addView(currentTimeText, lpCurrentTextProgress);

        LayoutParams lpDurationTextView = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpDurationTextView.addRule(CENTER_VERTICAL);
        lpDurationTextView.setMargins(DisplayUtil.dpToPx(TIME_TEXT_INNER_MARGIN), 0, DisplayUtil.dpToPx(TIME_TEXT_OUTER_MARGIN), 0);

        lpDurationTextView.addRule(LEFT_OF, forwardButton.getId());

        durationText = new TextView(context);
        durationText.setId(durationText.hashCode());
        durationText.setText(DEFAULT_TIME_PLACEHOLDER);
        durationText.setTextColor(Color.WHITE);
        durationText.setTextSize(10);

        progressLayer.addView(durationText, lpDurationTextView);

        // define progress bar
        LayoutParams lpSeekBar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpSeekBar.addRule(RIGHT_OF, currentTimeText.getId());
        lpSeekBar.addRule(LEFT_OF, durationText.getId());
        lpSeekBar.addRule(CENTER_VERTICAL);
        progressSeekBar = new ProgressBarView(this, context);
        progressSeekBar.setPadding(DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(8), 0);

        StateListDrawable slDrawable = new StateListDrawable();
        byte[] bis = Base64.decode(BASE64_THUMB_ICON, Base64.DEFAULT);
        Bitmap thumbBmp = BitmapFactory.decodeByteArray(bis, 0, bis.length);

        BitmapDrawable bd = new BitmapDrawable(context.getResources(), thumbBmp);
        slDrawable.addState(new int[]{android.R.attr.state_focused}, bd);
        slDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, bd);
        slDrawable.addState(new int[]{android.R.attr.state_pressed}, bd);
        slDrawable.addState(new int[]{}, bd);
        progressSeekBar.setThumb(slDrawable);

        progressLayer.addView(progressSeekBar, lpSeekBar);

        // Same cover-URL handling as the constructor: empty reports one code, a non-http(s) prefix
        // reports another, and only a web URL is downloaded.
        String coverUrl = adItem.adContent.getContent().optString("contentimg", "");
        if (TextUtils.isEmpty(coverUrl)) {
            EventUploader.newErrorReport(90002, "Cover url is empty").send();
            Logger.warn(REMOTE_COVER_MISSING_MESSAGE);
        } else {
            if (coverUrl.toLowerCase().startsWith(URI_PREFIX_HTTP) || coverUrl.toLowerCase().startsWith(URI_PREFIX_HTTPS)) {
                TaskExecutor.execute(new CoverImageLoader(this, coverUrl));
            } else {
                EventUploader.newErrorReport(90003, "Cover url is error").send();
                Logger.warn(REMOTE_COVER_INVALID_MESSAGE);
            }
        }

        // Initialises the new controller once its views exist.
        controller.init();
    }

    /**
     * Builds the same layer stack as the constructor from the stored fields instead of parameters,
     * so context, adItem, clickListener and controller must already be set. It also requests the
     * cover but neither creates a controller nor calls controller.init().
     */
    private void buildContentViews() {
        LayoutParams lpContent;

        //视频
        lpContent = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpContent.addRule(
                RelativeLayout.CENTER_IN_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            videoSurface = new TextureView(context);
            // Reads the player through this.adItem, so the field must hold an item whose player is
            // non-null.
            videoSurface.setSurfaceTextureListener(this.adItem.player.surfaceListener);
            videoSurface.setOnClickListener(clickListener);
            this.addView(videoSurface, lpContent);
        }


        //视频布局层
        lpContent = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        videoContainer = new RelativeLayout(context);
        videoContainer.setOnClickListener(clickListener);
        this.addView(videoContainer, lpContent);

        //封面
        lpContent = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        coverImage = new ImageView(this.context);
        coverImage.setOnClickListener(clickListener);
        coverImage.setScaleType(ScaleType.FIT_XY);
        this.addView(coverImage, lpContent);

        //遮罩层
        lpContent = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        maskLayer = new RelativeLayout(this.context);
        maskLayer.setBackgroundColor(Color.parseColor("#66000000"));
        this.addView(maskLayer, lpContent);


        //控制层
        LayoutParams lpControlPanel = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        controlPanel = new RelativeLayout(this.context);
        this.addView(controlPanel, lpControlPanel);


        //查看更多按钮
        LayoutParams lpMoreActionText = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        lpMoreActionText.addRule(
                RelativeLayout.ALIGN_PARENT_RIGHT);

        lpMoreActionText.setMargins(
                0,
                DisplayUtil.dpToPx(MORE_BUTTON_MARGIN),
                DisplayUtil.dpToPx(MORE_BUTTON_MARGIN),
                0);

        viewMoreTopText = new TextView(this.context);
        viewMoreTopText.setOnClickListener(clickListener);
        viewMoreTopText.setPadding(10, 10, 10, 10);
        viewMoreTopText.setText(MORE_ACTION_LABEL);
        viewMoreTopText.setTextColor(Color.WHITE);
        viewMoreTopText.setTextSize(14);
        viewMoreTopText.setBackgroundColor(Color.parseColor("#99373737"));
        controlPanel.addView(viewMoreTopText, lpMoreActionText);

        //重播按钮
        LayoutParams lpReplayBar = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lpReplayBar.addRule(
                CENTER_VERTICAL);
        replayBar = new LinearLayout(this.context);
        replayBar.setGravity(Gravity.CENTER);

        // The replay row again goes on this view, above controlPanel.
        this.addView(replayBar, lpReplayBar);

        LinearLayout.LayoutParams lpMoreBtn = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpMoreBtn.setMargins(0, 0, DisplayUtil.dpToPx(REPLAY_BAR_GAP), 0);
        this.viewMoreText = new TextView(this.context);
        viewMoreText.setOnClickListener(clickListener);
        viewMoreText.setPadding(10, 10, 10, 10);
        viewMoreText.setText(MORE_ACTION_LABEL);
        viewMoreText.setTextColor(Color.WHITE);
        viewMoreText.setTextSize(14);
        viewMoreText.setBackgroundColor(Color.parseColor("#99373737"));
        replayBar.addView(viewMoreText, lpMoreBtn);

        LinearLayout.LayoutParams lpReplayBtn = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        replayButton = new ReplayButtonView(this, this.context);
        replayButton.setOnClickListener(clickListener);
        replayButton.setId(replayButton.hashCode());
        replayButton.setPadding(8, 8, 8, 8);
        replayButton.setText(REPLAY_LABEL);
        replayButton.setTextColor(Color.WHITE);
        replayButton.setTextSize(14);
        replayButton.setBackgroundColor(Color.parseColor("#00373737"));

        replayBar.addView(replayButton, lpReplayBtn);


        //播放按钮
        LayoutParams lpPlayBtn = new LayoutParams(DisplayUtil.dpToPx(PLAY_BUTTON_SIZE),
                DisplayUtil.dpToPx(PLAY_BUTTON_SIZE));
        // Play and pause share lpPlayBtn here too and overlap in the centre.
        lpPlayBtn.addRule(CENTER_IN_PARENT);
        playButton = new ImageView(this.context);
        playButton.setScaleType(ScaleType.CENTER_INSIDE);
        playButton.setOnClickListener(clickListener);
        playButton.setId(playButton.hashCode());
        try {
            ImageUtil.setBase64Image(BASE64_PLAY_ICON, playButton);
        } catch (Exception e) {
        }
        controlPanel.addView(playButton, lpPlayBtn);


        pauseButton = new ImageView(this.context);
        pauseButton.setScaleType(ScaleType.CENTER_INSIDE);
        pauseButton.setOnClickListener(clickListener);
        try {
            ImageUtil.setBase64Image(BASE64_PAUSE_ICON, pauseButton);
        } catch (Exception e) {
        }
        controlPanel.addView(pauseButton, lpPlayBtn);


        //加载动画
        LayoutParams lpLoadingIcon = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpLoadingIcon.addRule(CENTER_IN_PARENT);
        loadingHolder = new RelativeLayout(this.context);
        loadingHolder.setPadding(DisplayUtil.dpToPx(LOADING_PAD_HORIZONTAL), DisplayUtil.dpToPx(LOADING_PAD_VERTICAL), DisplayUtil.dpToPx(LOADING_PAD_HORIZONTAL), DisplayUtil.dpToPx(LOADING_PAD_VERTICAL));
        loadingHolder.setBackgroundColor(Color.parseColor("#66000000"));
        controlPanel.addView(loadingHolder, lpLoadingIcon);


        LayoutParams lpLoadingSpinner = new LayoutParams(
                DisplayUtil.dpToPx(LOADING_ICON_SIZE),
                DisplayUtil.dpToPx(LOADING_ICON_SIZE));
        loadingIcon = new ImageView(this.context);
        loadingIcon.setScaleType(ScaleType.CENTER_INSIDE);
        try {
            ImageUtil.setBase64Image(BASE64_LOADING_ICON, loadingIcon);
        } catch (Exception e) {
        }
        RotateAnimation rotateAction = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAction.setInterpolator(new LinearInterpolator());
        rotateAction.setDuration(1500);
        rotateAction.setRepeatCount(Integer.MAX_VALUE);
        rotateAction.setStartOffset(0);

        // The posted task and the layout listener bind to whatever controller the field holds at
        // the moment of this call.
        loadingIcon.post(new SpinnerStartTask(this.controller, loadingIcon, rotateAction));
        loadingIcon.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerLayoutListener(this.controller, loadingIcon, rotateAction));
        loadingHolder.addView(loadingIcon, lpLoadingSpinner);

        //进度条
        LayoutParams lpProgress = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpProgress.addRule(ALIGN_PARENT_BOTTOM);
        progressLayer = new RelativeLayout(this.context);
        controlPanel.addView(progressLayer, lpProgress);


        // define tool icons

        //快退按钮
        LayoutParams lpRewind = new LayoutParams(DisplayUtil.dpToPx(TOOL_BUTTON_WIDTH),
                DisplayUtil.dpToPx(TOOL_BUTTON_HEIGHT));
        lpRewind.addRule(ALIGN_PARENT_LEFT);
        lpRewind.addRule(CENTER_VERTICAL);
        rewindButton = new ImageView(this.context);
        rewindButton.setScaleType(ScaleType.CENTER_INSIDE);
        rewindButton.setPadding(
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        rewindButton.setOnClickListener(clickListener);
        // Ids for the relative rules are set before the params that reference them call getId().
        rewindButton.setId(rewindButton.hashCode());
        try {
            ImageUtil.setBase64Image(BASE64_REWIND_ICON, rewindButton);
        } catch (Exception e) {
        }
        progressLayer.addView(rewindButton, lpRewind);

        backButton = new ImageView(this.context);
        backButton.setScaleType(ScaleType.CENTER_INSIDE);
        backButton.setPadding(
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        backButton.setOnClickListener(clickListener);
        backButton.setId(backButton.hashCode());
        try {
            ImageUtil.setBase64Image(BASE64_BACK_ICON, backButton);
        } catch (Exception e) {
        }

        progressLayer.addView(backButton, lpRewind);

        //前进按钮
        LayoutParams lpForward = new LayoutParams(DisplayUtil.dpToPx(TOOL_BUTTON_WIDTH),
                DisplayUtil.dpToPx(TOOL_BUTTON_HEIGHT));
        lpForward.addRule(ALIGN_PARENT_RIGHT);
        lpForward.addRule(CENTER_VERTICAL);
        forwardButton = new ImageView(this.context);
        forwardButton.setScaleType(ScaleType.CENTER_INSIDE);
        forwardButton.setPadding(
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        forwardButton.setOnClickListener(clickListener);
        forwardButton.setId(forwardButton.hashCode());

        try {
            ImageUtil.setBase64Image(BASE64_FORWARD_ICON, forwardButton);
        } catch (Exception e) {
        }
        progressLayer.addView(forwardButton, lpForward);

        //全屏按钮
        fullscreenButton = new ImageView(this.context);
        fullscreenButton.setScaleType(ScaleType.CENTER_INSIDE);
        fullscreenButton.setPadding(
                0,
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING),
                DisplayUtil.dpToPx(TOOL_BUTTON_PADDING));
        fullscreenButton.setOnClickListener(clickListener);
        fullscreenButton.setId(fullscreenButton.hashCode());

        try {
            ImageUtil.setBase64Image(BASE64_FULLSCREEN_ICON, fullscreenButton);
        } catch (Exception e) {
        }
        progressLayer.addView(fullscreenButton, lpForward);

        //进度显示
        LayoutParams lpCurrentTextProgress = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpCurrentTextProgress.addRule(CENTER_VERTICAL);
        lpCurrentTextProgress.setMargins(DisplayUtil.dpToPx(TIME_TEXT_OUTER_MARGIN), 0, DisplayUtil.dpToPx(TIME_TEXT_INNER_MARGIN), 0);

        lpCurrentTextProgress.addRule(RIGHT_OF, rewindButton.getId());

        currentTimeText = new TextView(this.context);
        currentTimeText.setId(currentTimeText.hashCode());
        currentTimeText.setText(DEFAULT_TIME_PLACEHOLDER);
        currentTimeText.setTextColor(Color.WHITE);
        currentTimeText.setTextSize(10);

        progressLayer.addView(currentTimeText, lpCurrentTextProgress);

        LayoutParams lpDurationTextView = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpDurationTextView.addRule(CENTER_VERTICAL);
        lpDurationTextView.setMargins(DisplayUtil.dpToPx(TIME_TEXT_INNER_MARGIN), 0, DisplayUtil.dpToPx(TIME_TEXT_OUTER_MARGIN), 0);

        lpDurationTextView.addRule(LEFT_OF, forwardButton.getId());

        durationText = new TextView(this.context);
        durationText.setId(durationText.hashCode());
        durationText.setText(DEFAULT_TIME_PLACEHOLDER);
        durationText.setTextColor(Color.WHITE);
        durationText.setTextSize(10);

        progressLayer.addView(durationText, lpDurationTextView);

        // define progress bar
        LayoutParams lpSeekBar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpSeekBar.addRule(RIGHT_OF, currentTimeText.getId());
        lpSeekBar.addRule(LEFT_OF, durationText.getId());
        lpSeekBar.addRule(CENTER_VERTICAL);
        // The seek bar is anchored between the two labels and given the same thumb as in the
        // constructor.
        progressSeekBar = new ProgressBarView(this, this.context);
        progressSeekBar.setPadding(DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(8), 0);

        StateListDrawable slDrawable = new StateListDrawable();
        // Decoded outside any try block here as well, so an exception from Base64.decode
        // propagates to the caller.
        byte[] bis = Base64.decode(BASE64_THUMB_ICON, Base64.DEFAULT);
        Bitmap thumbBmp = BitmapFactory.decodeByteArray(bis, 0, bis.length);

        BitmapDrawable bd = new BitmapDrawable(this.context.getResources(), thumbBmp);
        slDrawable.addState(new int[]{android.R.attr.state_focused}, bd);
        slDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, bd);
        slDrawable.addState(new int[]{android.R.attr.state_pressed}, bd);
        slDrawable.addState(new int[]{}, bd);
        progressSeekBar.setThumb(slDrawable);

        progressLayer.addView(progressSeekBar, lpSeekBar);

        String coverUrl = adItem.adContent.getContent().optString("contentimg", "");
        if (TextUtils.isEmpty(coverUrl)) {
            EventUploader.newErrorReport(90002, "Cover url is empty").send();
            Logger.warn(REMOTE_COVER_MISSING_MESSAGE);
        } else {
            if (coverUrl.toLowerCase().startsWith(URI_PREFIX_HTTP) || coverUrl.toLowerCase().startsWith(URI_PREFIX_HTTPS)) {
                TaskExecutor.execute(new CoverImageLoader(this, coverUrl));
            } else {
                EventUploader.newErrorReport(90003, "Cover url is error").send();
                Logger.warn(REMOTE_COVER_INVALID_MESSAGE);
            }
        }
    }

    /**
     * Starts a CoverImageLoader for the given URL through TaskExecutor directly, without the empty
     * check, prefix check or error reports that the builders apply. A null or non-web URL passed
     * here produces no report from this method.
     */
    private void loadCover(String coverUrl) {
        TaskExecutor.execute(new CoverImageLoader(this, coverUrl));
    }
}
