/*
 * Builds the question screen for one survey and submits its answers. On creation it reads the
 * survey id and display extras from the launching intent and asks the server whether this mobile
 * number has already taken part. readItems turns the question-list response into a header, one
 * radio, check or text item per question by type 1, 2 or 3, and a final submit item. Question
 * items report progress through mUpdateCallback into mStatusHashMap. The submit item calls
 * doSubmitAnswers, which gathers answers from the three typed lists, posts them, and then either
 * runs the follow-up test request (project 3) or thanks the user.
 */
package com.zentezo.fansclub.survey;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseEmptyHintItem;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BaseJsonListDataFactory;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.data.AnswersInfo;
import com.zentezo.fansclub.data.QuestionInfo;
import com.zentezo.fansclub.resp.AnswerQuestionResp;
import com.zentezo.fansclub.resp.QuerySurveyInfoResp;
import com.zentezo.fansclub.resp.QuerySurveyQuestionListResp;
import com.zentezo.fansclub.resp.ZcActivityTestResp;
import com.zentezo.fansclub.survey.item.SurveyAnswersCheckItem;
import com.zentezo.fansclub.survey.item.SurveyAnswersHeaderListItemData;
import com.zentezo.fansclub.survey.item.SurveyAnswersRadioItem;
import com.zentezo.fansclub.survey.item.SurveyAnswersTextItem;
import com.zentezo.fansclub.survey.item.SurveySubmitItem;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.DataLoaderUtils;
import com.zentezo.fansclub.utils.DefaultHttpHeaderMaker;
import com.zentezo.fansclub.views.BaseDialog;
import com.zentezo.fansclub.views.FcToast;
import com.zentezo.fansclub.views.HintsDialog;
import com.zentezo.fansclub.zhongce.ZhongCeTestHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rainbowbox.loader.dataloader.IHttpHeaderMaker;
import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.item.ListDownToBottomHintItem;

public class SurveyAnswersDataFactory extends BaseJsonListDataFactory {

    /**
     * Answers keyed by question_id, rebuilt from scratch on every submit attempt; a second answer
     * with the same question_id replaces the first.
     */
    private HashMap<Integer, AnswersInfo> mSurveyMap = new HashMap<Integer, AnswersInfo>();
    /**
     * Position of the first unanswered question found by takeWhatYouNeed, or -1 once every
     * question has an answer.
     */
    private int mAnswerRemain = -1;
    /**
     * Items are also kept by type so takeWhatYouNeed can cast each one to its concrete class when
     * reading its answer.
     */
    private List<AbstractListItemData> mRadioList = new ArrayList<AbstractListItemData>();
    private List<AbstractListItemData> mCheckList = new ArrayList<AbstractListItemData>();
    private List<AbstractListItemData> mTextList = new ArrayList<AbstractListItemData>();
    private int mSurveyId;
    /**
     * Intent extras handed unchanged to the header item.
     */
    private String hfb, name, showname;
    private SurveySubmitItem mSubmitItem;
    private QuerySurveyQuestionListResp mResp;

    // 调研是否回答完成的状态列表
    private LinkedHashMap<Integer, Boolean> mStatusHashMap = new LinkedHashMap<Integer, Boolean>();
    /**
     * Status hint text, starting as the finish_status string and switched by checkSurveyStatus.
     */
    private String mStatusHint;
    /**
     * A value of 3 makes a successful submit go on to doTestSubmit instead of the thanks dialog.
     */
    private int mProjectId;

    public SurveyAnswersDataFactory(Activity act) {
        super(act);
    }

    public SurveyAnswersDataFactory(Activity act, Collection list) {
        super(act, list);
    }

    @Override
    public void onActivityCreate(Bundle bundle) {
        super.onActivityCreate(bundle);
        // Both int extras fall back to 0 when the intent lacks them.
        mSurveyId = mCallerActivity.getIntent().getIntExtra("survey_id", 0);
        hfb = mCallerActivity.getIntent().getStringExtra("hfb");
        name = mCallerActivity.getIntent().getStringExtra("name");
        showname = mCallerActivity.getIntent().getStringExtra("showname");
        mProjectId = mCallerActivity.getIntent().getIntExtra("project_id", 0);
        mCallerActivity.setTitle(mCallerActivity.getString(R.string.survey_detail));
        mStatusHint = mCallerActivity.getString(R.string.finish_status);
        // The status query runs alongside the question-list load, so the already-answered dialog
        // can appear over a loaded list.
        querySurveyStatus();
        AppUtils.getCanJoinTestRequest(mCallerActivity);
    }

    /**
     * Posts {"id", "mobile"} to querySurveyInfo; if building the JSON or entity throws, entity
     * stays null and is still passed to loadUrl.
     */
    private void querySurveyStatus() {
        BaseStringEntity entity = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", mSurveyId);
            obj.put("mobile", FcSharedPreference.getMobile(mCallerActivity));
            entity = new BaseStringEntity(obj.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataLoaderUtils.loadUrl(mCallerActivity, "querySurveyInfo", entity, new BaseJsonDataParser(mCallerActivity) {
            @Override
            protected Object readData(JsonObjectReader reader) {
                QuerySurveyInfoResp result = new QuerySurveyInfoResp();
                try {
                    reader.readObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onSuccess(Object obj) {
                QuerySurveyInfoResp resp = (QuerySurveyInfoResp) obj;
                // Only a status of exactly "1" counts as already taken; a missing survey_info, a
                // null status or any other value leaves the survey open.
                if (resp != null && resp.survey_info != null
                        && resp.survey_info.status != null
                        && resp.survey_info.status.equals("1")) {
                    showAlreadyParticipateDialog();
                }
            }

            @Override
            protected void onFail(int iError, String strMessage) {
            }
        });
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws Exception {
        super.readItems(reader);
        mResp = new QuerySurveyQuestionListResp();
        reader.readObject(mResp);
        // The response may carry the list under questionList instead of question_list; copying it
        // across lets the rest of the method read one field.
        if (mResp.question_list == null && mResp.questionList != null) {
            mResp.question_list = mResp.questionList;
        }
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        if (mResp.question_list != null) {
            // Kept in a field so doTestSubmit can refresh its status after the test request
            // succeeds.
            headerListItem = new SurveyAnswersHeaderListItemData(mCallerActivity, mSurveyId, name, showname, hfb, mProjectId);
            items.add(headerListItem);
            for (int i = 0; i < mResp.question_list.length; i++) {
                QuestionInfo info = mResp.question_list[i];
                // Positions are 1-based: the question at index 0 is position 1, and its status
                // starts as not done.
                mStatusHashMap.put(i + 1, false);
                // A question with any other type still gets a status entry but no item, so it is
                // neither shown nor checked at submit.
                if (info.type == 1) {
                    SurveyAnswersRadioItem item = new SurveyAnswersRadioItem(mCallerActivity, info, i + 1);
                    item.setUpdateListener(mUpdateCallback);
                    mRadioList.add(item);
                    items.add(item);
                } else if (info.type == 2) {
                    SurveyAnswersCheckItem item = new SurveyAnswersCheckItem(mCallerActivity, info, i + 1);
                    item.setUpdateListener(mUpdateCallback);
                    mCheckList.add(item);
                    items.add(item);
                } else if (info.type == 3) {
                    SurveyAnswersTextItem item = new SurveyAnswersTextItem(mCallerActivity, info, i + 1);
                    item.setUpdateListener(mUpdateCallback);
                    mTextList.add(item);
                    items.add(item);
                }
            }
            // The submit item goes last, below every question.
            mSubmitItem = new SurveySubmitItem(mCallerActivity, mSubmitCallback);
            items.add(mSubmitItem);
        } else {
            // Toasts and finish are posted to the UI thread; result code 1015 closes the screen
            // without a message, otherwise the server message or a fallback text is shown, and an
            // empty list is returned.
            mCallerActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mResp.result_code == 1015) {
                        mCallerActivity.finish();
                    } else if (!TextUtils.isEmpty(mResp.result_msg)) {
                        FcToast.showShortToast(mCallerActivity, mResp.result_msg);
                    } else {
                        FcToast.showShortToast(mCallerActivity, "没数据呐！");
                    }
                }
            });
        }
        return items;
    }

    @Override
    public HttpEntity getRequestEntity(String url, int apiID) {
        StringEntity entity = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("mobile", FcSharedPreference.getMobile(mCallerActivity));
            obj.put("survey_id", mSurveyId);
            entity = new StringEntity(obj.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public IHttpHeaderMaker getHttpHeaderMaker(String url, int apiID) {
        // Headers name the querySurveyQuestionList API.
        return new DefaultHttpHeaderMaker(mCallerActivity, "querySurveyQuestionList");
    }

    private SurveyCallback.SurveySubmitCallback mSubmitCallback = new SurveyCallback.SurveySubmitCallback() {
        @Override
        public void submitAnswers() {
            doSubmitAnswers();
        }
    };

    /**
     * Validation runs first; if any question is unanswered the user gets a toast on the UI thread
     * and nothing is sent.
     */
    private void doSubmitAnswers() {
        if (!takeWhatYouNeed()) {
            mCallerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FcToast.showLongToast(mCallerActivity, "请确保所有问题都回答后再提交");
                }
            });
            return;
        } else {
            String mobile = FcSharedPreference.getMobile(mCallerActivity);
            List<AnswersInfo> poolList = new ArrayList<AnswersInfo>();
            // poolList has exactly mSurveyMap.size() entries, so toArray fills this array; their
            // order follows HashMap iteration, not question position.
            AnswersInfo[] listInfo = new AnswersInfo[mSurveyMap.size()];
            for (AnswersInfo info : mSurveyMap.values()) {
                poolList.add(info);
            }
            listInfo = poolList.toArray(listInfo);
            BaseStringEntity entity = null;
            try {
                // Body is {"mobile", "survey_id", "imei", "answers": [...]}, with every answer
                // carrying question_id, option_id and content whichever of them its type uses.
                JSONObject obj = new JSONObject();
                obj.put("mobile", mobile);
                obj.put("survey_id", mSurveyId);
                obj.put("imei", AppUtils.getIMEI(mCallerActivity));
                JSONArray array = new JSONArray();
                for (AnswersInfo answersInfo : listInfo) {
                    JSONObject qByO = new JSONObject();
                    qByO.put("question_id", answersInfo.question_id);
                    qByO.put("option_id", answersInfo.option_id);
                    qByO.put("content", answersInfo.content);
                    array.put(qByO);
                }
                obj.put("answers", array);
                entity = new BaseStringEntity(obj.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataLoaderUtils.loadUrl(mCallerActivity, "answerQuestion", entity, new BaseJsonDataParser(mCallerActivity) {
                @Override
                protected Object readData(JsonObjectReader reader) {
                    AnswerQuestionResp resp = new AnswerQuestionResp();
                    try {
                        reader.readObject(resp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return resp;
                }

                @Override
                protected void onSuccess(Object obj) {
                    if (mProjectId == 3) {
                        doTestSubmit();
                    } else {
                        showThanksDialog();
                    }
                }

                @Override
                protected void onFail(int iError, String strMessage) {
                    // Shows the server's failure message; the screen stays open so the user can
                    // retry.
                    SurveyAnswersDataFactory.this.showShortToast(strMessage);
                }
            });
        }
    }

    // Collects all answers; stops at the first unanswered question and remembers its position
    private boolean takeWhatYouNeed() {
        // Clearing first drops answers kept from an earlier failed attempt.
        mSurveyMap.clear();
        // Radio questions are checked before check-box and text questions, so the remembered
        // position is the first gap in that order, not the lowest. Example: if check question 2
        // and radio question 5 are both empty, mAnswerRemain becomes 5.
        for (int i = 0; i < mRadioList.size(); i++) {
            AnswersInfo theAnswer = ((SurveyAnswersRadioItem) mRadioList.get(i)).getTheAnswer();
            // Option questions count as answered when option_id is non-empty.
            if (TextUtils.isEmpty(theAnswer.option_id)) {
                mAnswerRemain = ((SurveyAnswersRadioItem) mRadioList.get(i)).getPosition();
                return false;
            }
            mSurveyMap.put(theAnswer.question_id, theAnswer);
        }
        for (int i = 0; i < mCheckList.size(); i++) {
            AnswersInfo theAnswer = ((SurveyAnswersCheckItem) mCheckList.get(i)).getTheAnswer();
            if (TextUtils.isEmpty(theAnswer.option_id)) {
                mAnswerRemain = ((SurveyAnswersCheckItem) mCheckList.get(i)).getPosition();
                return false;
            }
            mSurveyMap.put(theAnswer.question_id, theAnswer);
        }
        for (int i = 0; i < mTextList.size(); i++) {
            AnswersInfo theAnswer = ((SurveyAnswersTextItem) mTextList.get(i)).getTheAnswer();
            // Text questions count as answered when content is non-empty.
            if (TextUtils.isEmpty(theAnswer.content)) {
                mAnswerRemain = ((SurveyAnswersTextItem) mTextList.get(i)).getPosition();
                return false;
            }
            mSurveyMap.put(theAnswer.question_id, theAnswer);
        }
        mAnswerRemain = -1;
        return true;
    }

    /**
     * Set in readItems only when a question list arrived; null otherwise.
     */
    private SurveyAnswersHeaderListItemData headerListItem;

    public void updateSurveyStatus() {
    }

    /**
     * Records done or not done per id, adding the id if it was not yet in the map, and then calls
     * updateSurveyStatus.
     */
    private SurveyCallback.UpdateStatusCallback mUpdateCallback = new SurveyCallback.UpdateStatusCallback() {
        @Override
        public void update(int id, boolean isDone) {
            mStatusHashMap.put(id, isDone);
            updateSurveyStatus();
        }
    };

    /**
     * One false value selects the finish_status resource; all true, or an empty map where the loop
     * never runs, selects the ready-to-submit text.
     */
    private void checkSurveyStatus() {
        Collection<Boolean> values = mStatusHashMap.values();
        for (Boolean status : values) {
            if (!status) {
                mStatusHint = mCallerActivity.getString(R.string.finish_status);
                return;
            }
        }
        mStatusHint = "完成调研，可以提交啦！";
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        return new BaseEmptyHintItem(mCallerActivity);
    }

    private void doTestSubmit() {
        // The helper gets the survey id and two fixed ints; its response is parsed into
        // ZcActivityTestResp.
        ZhongCeTestHelper helper = new ZhongCeTestHelper(mCallerActivity, mSurveyId, 4, 3);
        helper.sendTestRequest(new BaseJsonDataParser(mCallerActivity) {

            @Override
            protected Object readData(JsonObjectReader reader) {
                ZcActivityTestResp zcActivityTestResp = new ZcActivityTestResp();
                try {
                    reader.readObject(zcActivityTestResp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return zcActivityTestResp;
            }

            @Override
            protected void onSuccess(Object obj) {
                // After the success dialog the header status is refreshed and redrawn; the cast
                // requires the caller to be a ListBrowserActivity.
                showSuccessDialog();
                if (headerListItem != null) {
                    headerListItem.upDateStatus();
                    ((ListBrowserActivity) mCallerActivity).notifyDataChanged(headerListItem);
                }
                AppUtils.getUserTestStatusRequest(mCallerActivity);
            }

            @Override
            protected void onFail(int iError, String strMessage) {
                // Error 1023 still thanks the user; any other failure shows nothing and leaves the
                // screen open.
                if (iError == 1023) {
                    showThanksDialog();
                }
            }
        });

    }

    /**
     * Every dialog here is non-cancelable, so its button is the only way out and it finishes the
     * activity.
     */
    private void showSuccessDialog() {
        HintsDialog dialog = new HintsDialog(mCallerActivity, HintsDialog.STYLE_SINGLE_BUTTON, "提交成功！感谢您的参与，奖励流量送完即止，请以实际到账为准。", "");
        dialog.setButton(new BaseDialog.ButtonListener() {
            @Override
            public void OnPositiveButtonClickListener(String info) {
                mCallerActivity.finish();
            }
        }, new int[] { R.string.sure });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showAlreadyParticipateDialog() {
        HintsDialog dialog = new HintsDialog(mCallerActivity, HintsDialog.STYLE_SINGLE_BUTTON, "您已完成此次调研，谢谢支持！\n\n 更多活动，敬请期待！", "");
        dialog.setButton(new BaseDialog.ButtonListener() {

            @Override
            public void OnPositiveButtonClickListener(String info) {
                mCallerActivity.finish();
            }
        }, new String[] { "确认" });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showThanksDialog() {
        HintsDialog dialog = new HintsDialog(mCallerActivity, HintsDialog.STYLE_SINGLE_BUTTON, "感谢您的参与！", "");
        dialog.setButton(new BaseDialog.ButtonListener() {
            @Override
            public void OnPositiveButtonClickListener(String info) {
                mCallerActivity.finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

}
