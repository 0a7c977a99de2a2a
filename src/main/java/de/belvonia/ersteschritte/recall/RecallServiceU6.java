package de.belvonia.ersteschritte.recall;

/*******************************************************************************
 * Notification Service for U6
 ******************************************************************************/
public class RecallServiceU6 extends RecallService
{

}
