// Stand-in for the EaseMob chat SDK (com.easemob): base of the message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
