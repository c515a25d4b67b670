/*
 * Copies the bytes held by a finished download task into a new FREByteArray for the caller. The
 * reference and the task are found by identifier through the controller. The task must be a
 * BytesDownloadTaskController whose underlying task reports success and whose byte array is not
 * null. Every other path, including ctx.v being false, returns null rather than an empty array.
 */
package com.elsarix.extension.firebase.storage.functions.downloadtask;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.BytesDownloadTaskController;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;
import com.elsarix.extension.firebase.storage.controller.TaskController;

public class GetBytesFunction
        implements FREFunction
{
    /**
     * Tag for the log line written when a successful task holds no bytes.
     */
    private static final String TAG = GetBytesFunction.class.getSimpleName();

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            StorageContext ctx = (StorageContext) context;

            if (ctx.v)
            {
                String referenceIdentifier  = args[0].getAsString();
                String taskIdentifier       = args[1].getAsString();

                StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( referenceIdentifier );
                if (ref != null)
                {
                    TaskController task = ref.getDownloadTaskByIdentifier( taskIdentifier );
                    // instanceof is false for null, so a missing task and a task of another type
                    // both end with a null result.
                    if (task instanceof BytesDownloadTaskController)
                    {
                        BytesDownloadTaskController bytesTask = (BytesDownloadTaskController) task;
                        // A task that has not succeeded yet gives null, so calling this before
                        // completion returns nothing.
                        if (bytesTask != null  &&  bytesTask.getTask().isSuccessful())
                        {
                            if (bytesTask.getBytes() != null)
                            {
                                FREByteArray byteArray = FREByteArray.newByteArray();
                                // The length is set before acquire so the buffer seen after
                                // acquire has room for every byte. For example, a 1024-byte
                                // download gives length 1024, and put copies all 1024 bytes.
                                byteArray.setProperty( "length", FREObject.newObject( bytesTask.getBytes().length ) );
                                try
                                {
                                    byteArray.acquire();
                                    byteArray.getBytes().put( bytesTask.getBytes() );
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                finally
                                {
                                    // Released in finally so the release happens even when acquire
                                    // or put throws. The array is still returned after a failed
                                    // copy.
                                    byteArray.release();
                                }

                                result = byteArray;

                            }
                            else
                            {
                                FREUtils.log( TAG, "no bytes" );
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }

        return result;
    }

}
