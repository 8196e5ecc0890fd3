// Stand-in for the EaseMob chat SDK (com.easemob): failure of a chat call.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
