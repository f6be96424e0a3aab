UPDATE sonhos_dep SET document_id = ifnull(:document_id, document_id), valor = :valor, mensal = :mensal, data = :data, obs = :obs
 WHERE id = :id
