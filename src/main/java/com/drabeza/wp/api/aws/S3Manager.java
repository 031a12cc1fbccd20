package com.drabeza.wp.api.aws;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;

import java.io.File;

public class S3Manager {

	/**
	 * Faz upload do arquivo para o S3, com leitura publica
	 *
	 * @param bucket
	 *          Bucket de destino
	 * @param dir
	 *          Prefixo da chave do objeto, separado do nome pelo caracter
	 *          separador
	 * @param file
	 *          Arquivo a ser enviado
	 * @param filePath
	 *          Nome do objeto dentro de dir
	 * @throws UploadException
	 *          Dispara excecao de acordo com a causa do erro
	 */
	public void sendFile(String bucket, String dir, File file, String filePath) throws UploadException {

		AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(FreeZone.getInstance().getString(
				R.string.aws_access_key_id), FreeZone.getInstance().getString(R.string.aws_secret_key)));
		s3Client.setEndpoint(FreeZone.getInstance().getString(R.string.aws_s3_server_url));

		// The key is dir + File.separator + filePath, for example "map_cache" + "/" + "abc.pkg"
		// gives "map_cache/abc.pkg".
		PutObjectRequest por = new PutObjectRequest(bucket, String.format("%s%s%s", dir, File.separator, filePath),
				file);
		por.setCannedAcl(CannedAccessControlList.PublicRead);

		try {
			s3Client.putObject(por);
		} catch (Exception ex) {
			throw new UploadException(ex);
		}

		// Reached only on success; when putObject throws, the client is not shut down.
		s3Client.shutdown();

	}

	/**
	 * Removes bucket/dir/filePath, building the key the same way as sendFile. Any client error
	 * comes back as a DeleteException.
	 */
	public void deleteFile(String bucket, String dir, String filePath) throws DeleteException {

		AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(FreeZone.getInstance().getString(
				R.string.aws_access_key_id), FreeZone.getInstance().getString(R.string.aws_secret_key)));
		s3Client.setEndpoint(FreeZone.getInstance().getString(R.string.aws_s3_server_url));

		DeleteObjectRequest dor = new DeleteObjectRequest(bucket, String.format("%s%s%s", dir, File.separator, filePath));

		try {
			s3Client.deleteObject(dor);
		} catch (Exception ex) {
			throw new DeleteException(ex);
		}

		// As in sendFile, this is skipped when the delete throws.
		s3Client.shutdown();
	}

}
