/*
 * Builds the JSON text for a pulse's answers from a PulseEnrol, using the PulseBranch to decide
 * which questions go in. In branch mode, "questions" holds only the branching question and the
 * questions whose branch equals the selected branch; otherwise it holds every question. The
 * pre-qualifying questions go under "pre_qualifying_questions", as an empty array when there are
 * none.
 */
package com.cyralia.onepulse.model.helper;

import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseQuestion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PulseRespondJsonSerialiser {
	public final static String serialize(PulseEnrol pulseEnrol, PulseBranch pulseBranch) throws JSONException {
		Map<String, Object> params = new HashMap<String, Object>();
		String dataToken = pulseEnrol.getQuestionsDataToken();
		params.put("data_token", dataToken);
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray mQuestions = new JSONArray();
						
			if (pulseEnrol.getQuestions() != null) {
				
				// Reads PulseBranch's package-private isBranch field directly, which works only
				// while both classes share this package.
				if (pulseBranch.isBranch) {
					
					// keep the branching question and the questions of the selected branch
					List<PulseQuestion> questions = pulseEnrol.getQuestions();
					for (PulseQuestion PulseQuestion : questions) {
						// Any branching question always goes in, and any other question only when
						// its branch equals the selected one. For example, with selected branch 2,
						// a branch-2 question is kept and a branch-3 question is dropped.
						if (PulseQuestion.isBranchFormat()) {
							mQuestions.put(PulseQuestion.toJSONObject());
						} else if (PulseQuestion.getBranch() == pulseBranch.getSelectedBranch()) {
							mQuestions.put(PulseQuestion.toJSONObject());
						}
					}
					
				} else {
					
					// treat every question normally ...
					for (PulseQuestion PulseQuestion : pulseEnrol.getQuestions()) {
						mQuestions.put(PulseQuestion.toJSONObject());
					}
				}
			}
			jsonObject.put("questions", mQuestions);
			
			// pre-qualifying questions
			JSONArray skipped_questions = new JSONArray();
			if (!pulseEnrol.getPreQualifyingQuestions().isEmpty()) {
				for(PulseQuestion pulseQuestion: pulseEnrol.getPreQualifyingQuestions()){
					skipped_questions.put(pulseQuestion.toJSONObject());
				}
			}
			jsonObject.put("pre_qualifying_questions", skipped_questions) ;
		} catch (JSONException e) {
			throw e;
		}
		return jsonObject.toString();
	}
}
