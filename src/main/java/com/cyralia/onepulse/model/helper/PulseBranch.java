package com.cyralia.onepulse.model.helper;

import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseQuestion;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tracks the branch structure of a pulse's questions and the selected branch.
 */
public class PulseBranch {

	PulseEnrol pulseEnrol;
	boolean isBranch = false;
	// key = question branch, value = highest question sequence within that branch
	Map<Integer,Integer> maxSeqForBranch = new HashMap<Integer,Integer>();
	private int selectedBranch = -1;
	
	public PulseBranch(PulseEnrol pulseEnrol) {
		this.pulseEnrol = pulseEnrol;
		if (this.pulseEnrol != null) {
			if(this.pulseEnrol.getQuestions()!= null && this.pulseEnrol.getQuestions().size() > 0) {
				PulseQuestion lastQuestion = this.pulseEnrol.getQuestions().get(this.pulseEnrol.getQuestions().size()-1);
				this.isBranch= lastQuestion.isBranchFormat();

				// check the question format from last question
				if (lastQuestion.isBranchFormat()) {
					// every answer of the branching question opens a branch
					for(int i=0; i<lastQuestion.getAnswers().size(); i++){
						PulseAnswer pulseAnswer = lastQuestion.getAnswers().get(i);
						maxSeqForBranch.put(pulseAnswer.getSequence(), 1) ; // initialize to 1 which is the first sequence in this branch
					}
				}
			}

		}
		
		if (this.isBranch) {
			for(int i=0; i< this.pulseEnrol.getQuestions().size(); i++){
				PulseQuestion curQuestion = this.pulseEnrol.getQuestions().get(i);
				int curSequence = curQuestion.getSequence();
				int curBranch = curQuestion.getBranch();
				if (curBranch > 0) {
					if (maxSeqForBranch.containsKey(curBranch)) {
						int currentMaxSeqForTheBranch = maxSeqForBranch.get(curBranch); // fetching current max seq
						curSequence = Math.max(currentMaxSeqForTheBranch, curSequence);										
						maxSeqForBranch.put(curBranch, curSequence );
					} else {
						maxSeqForBranch.put(curBranch, curSequence );
					}
				}
				
			}
		}
	}
	
	public boolean isBranch() {
		return this.isBranch;
	}
	
	public int maxSequenceForBranch(int branch) {
		int ret = Integer.MIN_VALUE;
		if (this.isBranch && maxSeqForBranch.containsKey(branch)) {
			ret = maxSeqForBranch.get(branch);
		}
		return ret;
	}

	public boolean isMaxSequenceForBranch(PulseQuestion question) {
		int maxSeqForTheBranch = this.maxSequenceForBranch(question.getBranch());
		return (this.isBranch && maxSeqForTheBranch == question.getSequence());
	}
	
	public boolean isMaxSequenceForBranch(int branch, int sequence){
		int maxSeqForTheBranch = this.maxSequenceForBranch(branch);
		return (this.isBranch && maxSeqForTheBranch == sequence);
	}
	
	public int getSelectedBranch() {
		return this.selectedBranch;
	}
	
	
	public int getNextSequenceForBranch(PulseQuestion question){
		int nextSequence = Integer.MIN_VALUE;
		if (this.isBranch) {
			// the last question of a branch stays at the branch's max sequence, otherwise move to the next sequence
			if (this.isMaxSequenceForBranch(question)) {
				nextSequence = maxSequenceForBranch(question.getBranch());
			} else {
				nextSequence =  question.getSequence() + 1;
			}
		}
		return nextSequence ;
	
	}
	
	public void setSelectedBranch(int selectedBranch) {
		this.selectedBranch = selectedBranch;
	}
	
	public TreeMap<Integer, PulseQuestion> getPulseQsForBranchInSeqOrder(int branch) {
		TreeMap<Integer, PulseQuestion> pulseQuestionInThisBranch = new TreeMap<Integer, PulseQuestion>();
		for(int i=0; i< this.pulseEnrol.getQuestions().size(); i++){
			PulseQuestion checkQuestion = this.pulseEnrol.getQuestions().get(i);
			if (checkQuestion.getBranch() == branch){
				pulseQuestionInThisBranch.put(checkQuestion.getSequence(), checkQuestion);
			}
			
		}
		return pulseQuestionInThisBranch;
	}
}
