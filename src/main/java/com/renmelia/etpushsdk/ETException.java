package com.renmelia.etpushsdk;

/**
 * {@link Exception} class that carries an error code.
 *
 */
public class ETException extends Exception
{

    //
    // Static Variables
    //
    private static final long serialVersionUID = 1L;

    //
    // Instance Variables
    //
    private Integer mErrorCode;

    //
    // Static Constants
    //
    public final static int EXCEPTION = 0;
    public final static int RAF_INITIALIZE_EXCEPTION = 1;
    public final static int RAF_INITIALIZE_ENCRYPTION_FAILURE = 2;
    public final static int RAF_INITIALIZE_ENCRYPTION_OPTOUT_FAILURE = 3;

    //
    // Constructor
    //
    /**
     * Default Constructor
     */
    public ETException() 
    {
        mErrorCode = EXCEPTION;
    }
    
    //
    // Constructor
    //
    /**
     * Custom Error Code Constructor
     *
     * @param errorCode - The code which represents this exception
     */
    public ETException(int errorCode)
    {
        mErrorCode = errorCode;
    }
    
    //
    // Constructor
    //
    /**
     * Message and Cause Constructor
     *
     * @param localizedMessage - A string that describes the error
     * @param innerException - The source of this error
     */
    public ETException(String localizedMessage, Throwable innerException) 
    {
        super(localizedMessage, innerException);
        mErrorCode = EXCEPTION;
    }
    
    //
    // Constructor
    //
    /**
     * Custom Error Code Constructor
     *
     * @param localizedMessage - A string that describes the error
     * @param errorCode - Integer that represents the error code
     * @param innerException - The source of this error
     */
    public ETException(String localizedMessage, int errorCode, Throwable innerException) 
    {
        super(localizedMessage, innerException);
        mErrorCode = errorCode;
    }

    //
    // Constructor
    //
    /**
     * Message Constructor
     *
     * @param localizedMessage - Present the mLocalizedMessage to its super class.
     */
    public ETException(String localizedMessage) 
    {
        super(localizedMessage);
        mErrorCode = EXCEPTION;
    }
    
    //
    // Constructor
    //
    /**
     * Custom Error Code Constructor
     *
     * @param localizedMessage - A string that describes the error
     * @param errorCode - Integer that represents the error code
     */
    public ETException(String localizedMessage, int errorCode)
    {
        super(localizedMessage);
        mErrorCode = errorCode;
    }

    //
    // Constructor
    //
    /**
     * Cause Constructor
     *
     * @param innerException - Source of the exception.
     */
    public ETException(Throwable innerException) 
    {
        super(innerException);
        mErrorCode = EXCEPTION;
    }
    
    //
    // Constructor
    //
    /**
     * Custom Error Code Constructor
     *
     * @param errorCode - Integer that represents the error code
     * @param innerException - Source of the exception.
     */
    public ETException(int errorCode, Throwable innerException)
    {
        super(innerException);
        mErrorCode = errorCode;
    }
    
    //
    // Accessor
    //
    /**
     * Get the mErrorCode associated with this exception
     */
    public int getCode() 
    {
        return(mErrorCode);
    }
}
