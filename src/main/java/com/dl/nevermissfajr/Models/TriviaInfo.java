package com.dl.nevermissfajr.Models;

/**
 * Plain holder for one trivia question, its answer id and choices.
 */
public class TriviaInfo {
	public String question;
	public String answerID;
	public String[] answerList;
}
