INSERT INTO sonhos_dep (id_sonho, valor, mensal, data, obs, sync, sonho_document_id, document_id)
VALUES (:id_sonho, :valor, :mensal, :data, :obs, :sync, :sonho_document_id, :document_id)
