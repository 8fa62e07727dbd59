/*
 * Hosts KnowledgeItemFragment for a single KnowledgeItem. The item and a quiz-disabled flag are
 * read from the intent extras, and both start helpers put these in.
 */
package com.ralrito.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrito.R;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.ui.fragment.KnowledgeItemFragment;

public class KnowledgeItemActivity extends BaseActivity {

    public static final String EXTRA_KNOWLEDGE_ITEM = "extra.knowledge_item";

    public static final String EXTRA_DISABLE_QUIZ = "extra.disable_quiz";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_knowledge_item, false, false);

        KnowledgeItem knowledgeItem =
                (KnowledgeItem) getIntent().getSerializableExtra(EXTRA_KNOWLEDGE_ITEM);
        // If the extra is missing the default is true, so the quiz is disabled unless a caller
        // passes false.
        boolean isQuizDisabled = getIntent().getBooleanExtra(EXTRA_DISABLE_QUIZ, true);
        KnowledgeItemFragment fragment =
                KnowledgeItemFragment.newInstance(knowledgeItem, isQuizDisabled);

        // The fragment gets the item and the flag at creation, and this activity keeps no state of
        // its own. After recreation the fragment manager restores the fragment, so it is added only
        // on a first start.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_knowledge_item, fragment)
                    .commit();
        }
    }

    /**
     * Puts the item and the flag under the keys that onCreate reads.
     */
    public static void startActivity(
            Context context, KnowledgeItem knowledgeItem, boolean isQuizDisabled) {
        Intent intent =
                new Intent(context, KnowledgeItemActivity.class)
                        .putExtra(EXTRA_KNOWLEDGE_ITEM, knowledgeItem)
                        .putExtra(EXTRA_DISABLE_QUIZ, isQuizDisabled);
        context.startActivity(intent);
    }

    /**
     * Same intent as startActivity. It needs an Activity so the result can come back under
     * requestCode.
     */
    public static void startActivityForResult(
            Activity context,
            KnowledgeItem knowledgeItem,
            boolean isQuizDisabled,
            int requestCode) {
        Intent intent =
                new Intent(context, KnowledgeItemActivity.class)
                        .putExtra(EXTRA_KNOWLEDGE_ITEM, knowledgeItem)
                        .putExtra(EXTRA_DISABLE_QUIZ, isQuizDisabled);
        context.startActivityForResult(intent, requestCode);
    }

}
